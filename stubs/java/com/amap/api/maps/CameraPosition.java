// Stand-in for com.amap.api.maps.model.CameraPosition of the unserved AMap 3D map SDK (kept in
// the maps package of this stand-in): where the camera looks and how close.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Lacks the tilt and bearing that AMap's CameraPosition also carries, and is built only inside
 * this package.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
