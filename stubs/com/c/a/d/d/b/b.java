// Stand-in for the image-loading library's drawable resource (obfuscated com.c.a.d.d.b.b): a loaded picture as a Drawable.
package com.c.a.d.d.b;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class b extends BitmapDrawable {

    public b(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
