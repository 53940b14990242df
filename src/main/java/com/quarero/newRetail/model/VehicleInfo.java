/*
 * All values are read-only. The flags are ints compared with 1, so a flag the reply leaves out
 * reads 0 and counts as not default or not connected.
 */
package com.quarero.newRetail.model;

import java.io.Serializable;

/** One of the user's vehicles: a default one has def or defToNathor 1, a connected one tspFlag 1. */
public class VehicleInfo implements Serializable {
    private String vin;
    private int tspFlag;
    private int def;
    private int defToNathor;
    private String seriesName;
    private String modelNo;
    private String seriesNo;
    private String plateLicenseNo;

    public String getVin() {
        return vin;
    }

    public int getTspFlag() {
        return tspFlag;
    }

    public int getDef() {
        return def;
    }

    public int getDefToNathor() {
        return defToNathor;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getModelNo() {
        return modelNo;
    }

    public String getSeriesNo() {
        return seriesNo;
    }

    public String getPlateLicenseNo() {
        return plateLicenseNo;
    }

    @Override
    public String toString() {
        // Prints only vin, plate and series, e.g. VehicleInfo{vin=V1, plateLicenseNo=null,
        // seriesName=S}, where a missing value prints null.
        return "VehicleInfo{vin=" + vin + ", plateLicenseNo=" + plateLicenseNo + ", seriesName=" + seriesName + "}";
    }
}
