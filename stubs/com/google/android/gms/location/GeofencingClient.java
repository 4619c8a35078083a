// Stand-in for Google Play services location, which this machine lacks: it keeps the registered
// geofences and their PendingIntent; with no location provider here, none ever triggers by itself.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private final Map<String, Geofence> registered = new LinkedHashMap<>();
    private PendingIntent pendingIntent;

    /**
     * No location permission is checked here, unlike the real client.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
        for (Geofence geofence : request.getGeofences()) {
            registered.put(geofence.getRequestId(), geofence);
        }
        return Task.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        for (String id : requestIds) {
            registered.remove(id);
        }
        return Task.forResult(null);
    }

    public Map<String, Geofence> getRegisteredGeofences() { return registered; }

    /** Where transitions go, as the location service would send them. */
    public PendingIntent getPendingIntent() { return pendingIntent; }
}
