// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads): the sizes the banners ask for.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
