/*
 * The vehicle envelope with the user's vehicles as data, null when absent.
 */
package com.quarero.newRetail.model;

import java.util.List;

public class VehicleListResponse extends VehicleBaseResponse {
    private List<VehicleInfo> data;

    public List<VehicleInfo> getData() {
        return data;
    }
}
