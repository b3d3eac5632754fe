// Stand-in for Facebook Audience Network's native ads manager (obfuscated com.facebook.ads.q): never fills.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class q {
    private a listener;

    public q(Context context, String placementId, int adsCount) {
    }

    public void a(a listener) {
        this.listener = listener;
    }

    // Loads the ads: none ever fills, so the listener's error callback follows on the main looper.
    public void a(m.b mediaCacheFlag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.a(AdError.NO_FILL);
            }
        });
    }

    public interface a {
        // ads loaded
        void a();

        // ads failed
        void a(AdError error);
    }
}
