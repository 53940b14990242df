package com.quarero.newRetail.model;

/** One of the user's vehicles: a default one has def or defToNathor 1, a connected one tspFlag 1. */
public class VehicleInfo {
    private String vin;
    private int tspFlag;
    private int def;
    private int defToNathor;
    private String seriesName;
    private String modelNo;
    private String seriesNo;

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
}
