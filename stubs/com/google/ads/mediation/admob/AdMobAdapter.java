// Stand-in for the AdMob mediation adapter of the Google Mobile Ads SDK, which this machine lacks.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
