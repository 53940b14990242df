/*
 * Adds the series record to the vehicle envelope. brandId is an int, so the 5 and 7 above are
 * compared as numbers. brandName, brandNo, no and seriesName are text and read null when absent.
 */
package com.quarero.newRetail.model;

/** The series of a vehicle and the brand it belongs to (brand 5: new energy, 7: truck). */
public class VehiceSeriesResponse extends VehicleBaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int brandId;
        private String brandName;
        private String brandNo;
        private String no;
        private String seriesName;

        public int getBrandId() {
            return brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getBrandNo() {
            return brandNo;
        }

        public String getNo() {
            return no;
        }

        public String getSeriesName() {
            return seriesName;
        }
    }
}
