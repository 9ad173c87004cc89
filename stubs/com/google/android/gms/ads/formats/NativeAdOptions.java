/* Stand-in for the Google Mobile Ads SDK, whose UnifiedNativeAd API no served package has: the members the app calls. */
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
