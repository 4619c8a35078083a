// Stand-in for the Google Mobile Ads SDK, which this machine lacks.
package com.google.android.gms.ads;

public final class MobileAds {
    private static RequestConfiguration configuration;

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        configuration = requestConfiguration;
    }
}
