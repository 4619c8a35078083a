// Stand-in for the Google Mobile Ads SDK, which this machine lacks: a banner view that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public AdSize getAdSize() { return adSize; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    /** No ad network is reachable here: the request fails and the view stays empty. */
    public void loadAd(AdRequest request) {
        if (adListener != null) adListener.onAdFailedToLoad();
    }

    public void pause() {}
    public void resume() {}
    public void destroy() {}
}
