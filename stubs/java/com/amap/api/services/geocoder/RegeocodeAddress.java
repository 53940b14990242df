// Stand-in for com.amap.api.services.geocoder.RegeocodeAddress of the unserved AMap search SDK.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.Places;

/**
 * Only these getters exist here; the SDK's address also gives the district, the street number and
 * nearby POIs.
 */
public class RegeocodeAddress {
    private final String[] place;

    RegeocodeAddress(String[] place) {
        this.place = place;
    }

    public String getFormatAddress() {
        return Places.address(place);
    }

    public String getProvince() {
        return place[1];
    }

    public String getCity() {
        return place[2];
    }

    public String getTownship() {
        return place[4];
    }

    public String getBuilding() {
        return place[0];
    }
}
