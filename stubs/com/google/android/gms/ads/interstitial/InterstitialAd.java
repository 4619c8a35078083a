// Stand-in for the Google Mobile Ads SDK, which this machine lacks: with no ad network reachable,
// loading an interstitial always fails.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad();
    }

    public abstract void show(Activity activity);
}
