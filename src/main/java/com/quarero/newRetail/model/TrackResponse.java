/*
 * Each point is a LocationResponse.DataBean, so lat and lon arrive as text. data is null when the
 * reply has none.
 */
package com.quarero.newRetail.model;

import java.util.List;

/** The positions a car reported in a time range, oldest first. */
public class TrackResponse extends VehicleBaseResponse {
    private List<LocationResponse.DataBean> data;

    public List<LocationResponse.DataBean> getData() {
        return data;
    }
}
