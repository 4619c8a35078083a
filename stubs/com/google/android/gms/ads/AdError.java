// Stand-in for the Google Mobile Ads SDK, which this machine lacks: an ad error.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) { this.message = message; }

    public String getMessage() { return message; }
}
