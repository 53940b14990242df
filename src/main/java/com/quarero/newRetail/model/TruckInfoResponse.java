package com.quarero.newRetail.model;

/** A truck's condition report. */
public class TruckInfoResponse extends VehicleBaseResponse {
}
