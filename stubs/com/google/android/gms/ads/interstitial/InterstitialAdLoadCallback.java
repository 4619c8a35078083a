// Stand-in for the Google Mobile Ads SDK, which this machine lacks.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {}
}
