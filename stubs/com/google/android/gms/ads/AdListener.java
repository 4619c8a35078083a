// Stand-in for the Google Mobile Ads SDK, which this machine lacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}
    /**
     * Takes no LoadAdError here, unlike the SDK's onAdFailedToLoad.
     */
    public void onAdFailedToLoad() {}
}
