package com.quarero.newRetail.model;

/** One of the user's vehicles. */
public class VehicleInfo {
    private String vin;

    public String getVin() {
        return vin;
    }
}
