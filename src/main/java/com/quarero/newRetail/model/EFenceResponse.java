/*
 * Adds the fence data to the common vehicle envelope. radius, lat and lon arrive as text and must
 * be parsed before use. enabled is an int, 0 when the reply leaves it out.
 */
package com.quarero.newRetail.model;

import java.io.Serializable;

/** A vehicle's electronic fence: centre, radius in km, and whether it is on (enabled 1). */
public class EFenceResponse extends VehicleBaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String radius;
        private int enabled;
        private String lat;
        private String lon;

        public String getRadius() {
            return radius;
        }

        public int getEnabled() {
            return enabled;
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }
    }
}
