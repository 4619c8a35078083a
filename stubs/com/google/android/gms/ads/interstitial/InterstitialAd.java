// Stand-in for the Google Mobile Ads SDK, which this machine lacks: every load gives a placeholder
// ad, shown as a plain dialog with the word "Ad".
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Called before load returns, unlike the SDK's later callback.
        callback.onAdLoaded(new InterstitialAd() {
            @Override
            public void show(Activity activity) {
                TextView placeholder = new TextView(activity);
                placeholder.setText("Ad");
                placeholder.setPadding(96, 96, 96, 96);
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(placeholder);
                dialog.show();
            }
        });
    }

    public abstract void show(Activity activity);
}
