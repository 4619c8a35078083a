// Stand-in for the Google Mobile Ads SDK, which this machine lacks: every load gives a placeholder
// app-open ad, shown as a plain dialog with the word "Ad".
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private FullScreenContentCallback fullScreenContentCallback;

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {}
        public void onAdFailedToLoad(LoadAdError error) {}
    }

    /**
     * Unlike the SDK, which loads over the network and calls onAdLoaded or onAdFailedToLoad later,
     * this stub ignores its arguments and calls onAdLoaded before returning.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback callback) {
        callback.onAdLoaded(new AppOpenAd() {});
    }

    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }

    public void show(Activity activity) {
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setPadding(96, 96, 96, 96);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(d -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
        dialog.show();
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdImpression();
        }
    }
}
