// Stand-in for the Google Mobile Ads SDK, which this machine lacks: an ad that did not load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) { super(message); }
}
