// Stand-in for Facebook Audience Network's NativeAd, holding its media cache flags.
package com.facebook.ads;

public class NativeAd {

    public enum MediaCacheFlag {
        ALL
    }
}
