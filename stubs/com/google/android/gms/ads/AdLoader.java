/* Stand-in for the Google Mobile Ads SDK, whose UnifiedNativeAd API no served package has: the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Answers each loadAd on the main looper after a short delay, as an ad loaded over the network would:
 * no fill, unless a test has handed it an ad with setTestAd; then that ad and onAdLoaded.
 */
public class AdLoader {
    public static final long ANSWER_DELAY_MS = 1000;
    private static UnifiedNativeAd testAd;

    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onAdLoaded;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        onAdLoaded = builder.onAdLoaded;
        adListener = builder.adListener;
    }

    /** For tests only: the ad that the following loads answer with, or null for no fill. */
    public static void setTestAd(UnifiedNativeAd ad) {
        testAd = ad;
    }

    public void loadAd(AdRequest request) {
        final UnifiedNativeAd ad = testAd;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (ad == null) {
                if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError());
                return;
            }
            if (onAdLoaded != null) onAdLoaded.onUnifiedNativeAdLoaded(ad);
            if (adListener != null) adListener.onAdLoaded();
        }, ANSWER_DELAY_MS);
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onAdLoaded;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            onAdLoaded = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
