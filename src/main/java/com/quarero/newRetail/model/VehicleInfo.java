package com.quarero.newRetail.model;

import java.io.Serializable;

/** One of the user's vehicles. */
public class VehicleInfo implements Serializable {
    private String vin;
    private String plateLicenseNo;
    private String seriesName;

    public String getVin() {
        return vin;
    }

    public String getPlateLicenseNo() {
        return plateLicenseNo;
    }

    public String getSeriesName() {
        return seriesName;
    }

    @Override
    public String toString() {
        return "VehicleInfo{vin=" + vin + ", plateLicenseNo=" + plateLicenseNo + ", seriesName=" + seriesName + "}";
    }
}
