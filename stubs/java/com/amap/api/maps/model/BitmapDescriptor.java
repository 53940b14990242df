// Stand-in for com.amap.api.maps.model.BitmapDescriptor of the unserved AMap 3D map SDK: the
// resource a marker is drawn with.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
