/*
 * Holds a parsed server reply: the data list has one entry per vehicle, giving its vin, its
 * vehicle code and a hash of its calibration data.
 */
package com.quarero.newRetail.blue.bean;

import java.util.List;

/** The vehicles whose calibration data the SDK may need. */
public class BlueCerResponse extends BaseResponse {
    /**
     * There is no setter, so this list stays null unless a parser fills it.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String vin;
        private String dataHash;
        private String vehicleCode;

        public String getVin() {
            return vin;
        }

        public String getDataHash() {
            return dataHash;
        }

        public String getVehicleCode() {
            return vehicleCode;
        }
    }
}
