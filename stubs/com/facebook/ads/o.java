// Stand-in for Facebook Audience Network's native ad view type holder (obfuscated com.facebook.ads.o).
package com.facebook.ads;

public class o {

    public enum a {
        HEIGHT_120
    }
}
