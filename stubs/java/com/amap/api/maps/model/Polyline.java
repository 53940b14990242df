// Stand-in for com.amap.api.maps.model.Polyline of the unserved AMap 3D map SDK: a line the map
// keeps until remove.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
    private final Marker.Overlays map;
    private final PolylineOptions options;

    public Polyline(Marker.Overlays map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getColor() {
        return options.color;
    }

    public void remove() {
        map.remove(this);
    }
}
