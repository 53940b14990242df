/*
 * Has setters but no getters, so its values leave only through its fields, for example when the
 * object is serialized. Every value, the coordinates included, is text, and a field whose setter
 * was never called stays null.
 */
package com.quarero.newRetail.model;

/** The phone's place as the H5 pages read it. */
public class JsLocation {
    private String city;
    private String province;
    private String cityCode;
    private String adCode;
    private String latitude;
    private String longitude;
    private String address;

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
