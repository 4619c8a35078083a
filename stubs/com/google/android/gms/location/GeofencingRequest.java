// Stand-in for Google Play services location, which this machine lacks.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {
    private final List<Geofence> geofences;
    private final int initialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        this.geofences = geofences;
        this.initialTrigger = initialTrigger;
    }

    public List<Geofence> getGeofences() { return geofences; }
    public int getInitialTrigger() { return initialTrigger; }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();
        private int initialTrigger;

        public Builder setInitialTrigger(int initialTrigger) { this.initialTrigger = initialTrigger; return this; }
        public Builder addGeofence(Geofence geofence) { geofences.add(geofence); return this; }
        /**
         * Unlike the SDK, which throws IllegalArgumentException when no geofence was added, this
         * stub builds an empty request.
         */
        public GeofencingRequest build() { return new GeofencingRequest(new ArrayList<>(geofences), initialTrigger); }
    }
}
