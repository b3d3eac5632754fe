// Stand-in for Facebook Audience Network's interstitial ad (obfuscated com.facebook.ads.h): never fills, so show does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h implements Ad {
    private i listener;

    public h(Context context, String placementId) {
    }

    // Sets the listener.
    public void a(i listener) {
        this.listener = listener;
    }

    // Loads: no ad ever fills, so the listener's error callback follows on the main looper.
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.a(h.this, AdError.NO_FILL);
            }
        });
    }

    // Destroys: no callback follows.
    public void b() {
        listener = null;
    }

    // Shows: nothing was loaded, so nothing is shown.
    public boolean c() {
        return false;
    }
}
