// Stand-in for com.amap.api.location.AMapLocationListener of the unserved AMap location SDK (the
// device's location with a map server's address lookup).
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
