/*
 * Unlike the reply models it has setters, so the app can build it from a picked tip. Being
 * Serializable, it can be stored or passed as a whole. The coordinates are doubles that stay 0.0
 * until set, so a place whose position was never set reads as 0,0.
 */
package com.quarero.newRetail.model;

import java.io.Serializable;

/** A place the user picked from the search tips, kept in the search history. */
public class HistoryTip implements Serializable {
    private String name;
    private String adcode;
    private String district;
    private String address;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
