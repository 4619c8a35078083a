// Stand-in for Google Maps, which this machine lacks: it keeps its markers, circles and camera
// but draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private boolean myLocationEnabled;
    private LatLng cameraTarget;

    public UiSettings getUiSettings() { return uiSettings; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    /**
     * Only the target is kept: zoom is dropped and no animation runs.
     */
    public void animateCamera(CameraUpdate update) { cameraTarget = update.target; }
    public void moveCamera(CameraUpdate update) { cameraTarget = update.target; }
    public List<Marker> getMarkers() { return markers; }

    public LatLng getCameraTarget() { return cameraTarget; }
}
