// Stand-in for the Google Places SDK, which this machine lacks: it needs no key, so initialising it
// does nothing.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    public static void initialize(Context context, String key) {
    }
}
