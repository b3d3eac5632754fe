// Stand-in for the image-loading library's request starter (com.c.a): names the source of a request.
package com.c.a;

import android.content.Context;
import android.net.Uri;

public class k {
    private final Context context;

    k(Context context) {
        this.context = context;
    }

    public f<com.c.a.d.d.b.b> a(String model) {
        return new f<>(context, model, false);
    }

    public f<com.c.a.d.d.b.b> a(Uri model) {
        return new f<>(context, model == null ? null : model.toString(), false);
    }
}
