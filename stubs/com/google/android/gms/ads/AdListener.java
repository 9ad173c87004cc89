/* Stand-in for the Google Mobile Ads SDK, whose UnifiedNativeAd API no served package has: the members the app calls. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdLoaded() {
    }
}
