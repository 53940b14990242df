// Stand-in for com.amap.api.maps.model.BitmapDescriptorFactory of the unserved AMap 3D map SDK.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
