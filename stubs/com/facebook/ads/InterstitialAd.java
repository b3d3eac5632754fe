// Stand-in for Facebook Audience Network's InterstitialAd: never fills, so show does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * Placement id goes unused here, unlike Audience Network.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    // No ad ever fills, so the listener's error callback follows on the main looper.
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        });
    }

    // No callback follows.
    public void destroy() {
        listener = null;
    }

    // Nothing was loaded, so nothing is shown.
    public boolean show() {
        return false;
    }
}
