// Stand-in for one request of the image-loading library (com.c.a): its options, then into a view or a target; Universal Image Loader decodes.
package com.c.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.c.a.h.b.j;
import com.c.a.h.d;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Each request collects its options through chained calls, then loads once into an ImageView or a
 * target, keyed by that view or target so that only the newest request for it reports back. This
 * stub decodes with Universal Image Loader at screen size and caches only sources starting with
 * http. It hands targets a null animation, and it reports a memory-cache hit only when the picture
 * arrives before displayImage returns.
 */
public class f<T> {
    // The latest request of each view or target: an older one still loading is dropped.
    private static final Map<Object, f<?>> latest = new WeakHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String model;
    private final boolean asBitmap;
    private int placeholder;
    private ImageView.ScaleType scaleType;
    private boolean crossFade;
    private d<String, T> listener;

    f(Context context, String model, boolean asBitmap) {
        this.context = context;
        this.model = model;
        this.asBitmap = asBitmap;
    }

    // Placeholder shown while loading.
    public f<T> a(int resourceId) {
        placeholder = resourceId;
        return this;
    }

    // Centre crop.
    public f<T> a() {
        scaleType = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    // Fit centre.
    public f<T> b() {
        scaleType = ImageView.ScaleType.FIT_CENTER;
        return this;
    }

    // Fades the picture in.
    public f<T> c() {
        crossFade = true;
        return this;
    }

    // The resource is the Bitmap itself.
    public f<Bitmap> h() {
        f<Bitmap> request = new f<>(context, model, true);
        request.placeholder = placeholder;
        request.scaleType = scaleType;
        request.crossFade = crossFade;
        return request;
    }

    public f<T> a(d<String, T> listener) {
        this.listener = listener;
        return this;
    }

    public void a(final ImageView view) {
        if (scaleType != null)
            view.setScaleType(scaleType);
        if (placeholder != 0)
            view.setImageResource(placeholder);
        load(new j<T>() {
            @Override
            public void a(T resource, com.c.a.h.a.c<? super T> animation) {
                if (resource instanceof Bitmap)
                    view.setImageBitmap((Bitmap) resource);
                else
                    view.setImageDrawable((Drawable) resource);
                if (crossFade) {
                    view.setAlpha(0f);
                    view.animate().alpha(1f).setDuration(300);
                }
            }
        }, view);
    }

    public void a(j<T> target) {
        load(target, target);
    }

    // Universal Image Loader's forms: assets://, file://, http(s)://, content://.
    static String uri(String model) {
        if (model == null)
            return null;
        if (model.startsWith("file:///android_asset/"))
            return "assets://" + model.substring("file:///android_asset/".length());
        if (model.startsWith("/android_asset/"))
            return "assets://" + model.substring("/android_asset/".length());
        if (model.startsWith("/"))
            return "file://" + model;
        return model;
    }

    private void load(final j<T> target, final Object key) {
        latest.put(key, this);
        final String uri = uri(model);
        // Network pictures are cached; local files may be rewritten under the same name.
        boolean cache = uri != null && uri.startsWith("http");
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(cache).cacheOnDisk(cache).considerExifParams(true).handler(MAIN).build();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewScaleType viewScale = scaleType == ImageView.ScaleType.CENTER_CROP ? ViewScaleType.CROP : ViewScaleType.FIT_INSIDE;
        // Its own id, so Universal Image Loader never takes it for another request of the same picture.
        NonViewAware aware = new NonViewAware(uri, new ImageSize(metrics.widthPixels, metrics.heightPixels), viewScale) {
            @Override
            public int getId() {
                return System.identityHashCode(this);
            }
        };
        final boolean[] inCall = {true};
        g_2.loader(context).displayImage(uri, aware, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (bitmap == null)
                    failed(new IOException("No picture at " + model), target, key);
                else if (latest.get(key) == f.this) {
                    latest.remove(key);
                    @SuppressWarnings("unchecked")
                    T resource = (T) (asBitmap ? bitmap : new com.c.a.d.d.b.b(context.getResources(), bitmap));
                    // A memory-cache hit completes inside displayImage.
                    if (listener == null || !listener.a(resource, model, target, inCall[0], true))
                        target.a(resource, null);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Throwable cause = failReason.getCause();
                failed(cause instanceof Exception ? (Exception) cause
                        : new IOException(failReason.getType() + ": " + model), target, key);
            }
        });
        inCall[0] = false;
    }

    private void failed(Exception e, j<T> target, Object key) {
        if (latest.get(key) != this)
            return;
        latest.remove(key);
        if (listener != null)
            listener.a(e, model, target, true);
    }
}
