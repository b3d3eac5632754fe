// Stand-in for Facebook Audience Network's native ad view (obfuscated com.facebook.ads.n): shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class n extends FrameLayout {

    public n(Context context, q adsManager, o.a type) {
        super(context);
    }
}
