// Stand-in for com.amap.api.maps.UiSettings of the unserved AMap 3D map SDK: the map's own
// controls, which this stand-in does not draw.
package com.amap.api.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomPosition(int position) {
    }
}
