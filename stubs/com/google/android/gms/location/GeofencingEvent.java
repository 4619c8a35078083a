// Stand-in for Google Play services location, which this machine lacks: reads a geofence event
// from the intent extras "geofence_transition" and "geofence_ids".
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    private final int geofenceTransition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int geofenceTransition, List<Geofence> triggeringGeofences) {
        this.geofenceTransition = geofenceTransition;
        this.triggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (!intent.hasExtra("geofence_transition")) return null;
        List<Geofence> geofences = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra("geofence_ids");
        if (ids != null) {
            for (String id : ids) geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return new GeofencingEvent(intent.getIntExtra("geofence_transition", 0), geofences);
    }

    /**
     * Unlike the SDK, which reports an error code from the location service, this stub counts a
     * transition of 0 as an error.
     */
    public boolean hasError() { return geofenceTransition == 0; }
    public int getGeofenceTransition() { return geofenceTransition; }
    public List<Geofence> getTriggeringGeofences() { return triggeringGeofences; }
}
