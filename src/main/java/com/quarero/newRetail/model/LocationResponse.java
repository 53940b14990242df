/*
 * status is the only settable field, so a caller can record a polled state on the object. lat and
 * lon arrive as text. TrackResponse reuses DataBean for each point of a track.
 */
package com.quarero.newRetail.model;

/**
 * A remote command's answer: its operationId, then, when polled, its status (SUCCEED, FAILED or
 * still running) and for a location the car's position.
 */
public class LocationResponse extends VehicleBaseResponse {
    private String status;
    private String operationId;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOperationId() {
        return operationId;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String lat;
        private String lon;

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }
    }
}
