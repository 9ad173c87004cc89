/* Stand-in for the Google Mobile Ads SDK, whose UnifiedNativeAd API no served package has: the members the app calls. */
package com.google.android.gms.ads;

/** The stand-in's only error: no ad to fill the slot. */
public class LoadAdError {
}
