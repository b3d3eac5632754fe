// Stand-in for Facebook Audience Network's native ad media cache flags (obfuscated com.facebook.ads.m.b; e = all media).
package com.facebook.ads;

public class m {

    public enum b {
        e
    }
}
