// Stand-in for Facebook Audience Network's NativeAdScrollView: shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdScrollView extends FrameLayout {

    public NativeAdScrollView(Context context, NativeAdsManager adsManager, NativeAdView.Type type) {
        super(context);
    }
}
