// Stand-in for the Google Places SDK, which this machine lacks: initialising it only keeps the key.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    public static void initialize(Context context, String key) {
        apiKey = key;
    }
}
