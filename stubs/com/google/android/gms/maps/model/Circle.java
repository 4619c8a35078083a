// Stand-in for Google Maps, which this machine lacks: a circle on the map.
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }

    /**
     * Does nothing; the map keeps it.
     */
    public void remove() {}
}
