// Stand-in for Google Mobile Ads' AdRequest and its Builder (com.google.android.gms.ads).
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        // Test devices change nothing for a service that never fills.
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
