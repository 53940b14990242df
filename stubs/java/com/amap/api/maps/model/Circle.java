// Stand-in for com.amap.api.maps.model.Circle of the unserved AMap 3D map SDK: a circle the map
// keeps until remove.
package com.amap.api.maps.model;

public final class Circle {
    private final Marker.Overlays map;
    private final CircleOptions options;

    public Circle(Marker.Overlays map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public int getStrokeColor() {
        return options.strokeColor;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public void remove() {
        map.remove(this);
    }
}
