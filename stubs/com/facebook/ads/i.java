// Stand-in for Facebook Audience Network's interstitial listener (obfuscated com.facebook.ads.i).
package com.facebook.ads;

public interface i {
    // loaded
    void a(Ad ad);

    // failed
    void a(Ad ad, AdError adError);

    // clicked
    void b(Ad ad);

    // impression logged
    void c(Ad ad);

    // displayed
    void d(Ad ad);

    // dismissed
    void e(Ad ad);
}
