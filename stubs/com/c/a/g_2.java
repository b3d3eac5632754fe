// Stand-in for the image-loading library's entry class (obfuscated com.c.a.g_2): every load is handed to Universal Image Loader.
package com.c.a;

import android.app.Activity;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class g_2 {

    static ImageLoader loader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited())
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        return loader;
    }

    // The loader itself.
    public static g_2 a(Context context) {
        loader(context);
        return new g_2();
    }

    // Starts requests for an activity.
    public static k a(Activity activity) {
        return new k(activity);
    }

    // Starts requests for a context.
    public static k b(Context context) {
        return new k(context);
    }

    // Frees the pictures held in memory.
    public void h() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
