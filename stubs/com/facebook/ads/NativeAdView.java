// Stand-in for Facebook Audience Network's NativeAdView, holding its view types.
package com.facebook.ads;

public class NativeAdView {

    public enum Type {
        HEIGHT_120
    }
}
