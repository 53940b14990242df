/*
 * Holds a parsed reply whose data list gives, per vehicle (vin and vehicle code), the calibration
 * data as one string.
 */
package com.quarero.newRetail.blue.bean;

import java.util.List;

/** Calibration data per vehicle. */
public class BlueDownCerResponse extends BaseResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String vin;
        /**
         * The payload itself, kept as the raw string of the reply.
         */
        private String data;
        private String vehicleCode;

        public String getVin() {
            return vin;
        }

        public String getData() {
            return data;
        }

        public String getVehicleCode() {
            return vehicleCode;
        }
    }
}
