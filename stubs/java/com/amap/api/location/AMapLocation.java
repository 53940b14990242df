// Stand-in for com.amap.api.location.AMapLocation of the unserved AMap location SDK: a fix from the
// device with the address of the nearest place the stand-in knows, or an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** The location permission is missing. */
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No provider has a fix. */
    static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    /**
     * The only codes this stub sets are 12 and 13 above, and it keeps them package-private, while
     * AMapLocation publishes its error codes as public constants.
     */
    private int errorCode;
    private String errorInfo = "success";
    private String province;
    private String city;
    private String cityCode;
    private String adCode;
    private String address;

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("amap");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    void setPlace(String province, String city, String cityCode, String adCode, String address) {
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.adCode = adCode;
        this.address = address;
    }

    /** 0 for a fix. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }
}
