// Stand-in for Google Play services location, which this machine lacks: one geofencing client per process.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private static final GeofencingClient CLIENT = new GeofencingClient();

    public static GeofencingClient getGeofencingClient(Context context) { return CLIENT; }
}
