/*
 * Callbacks for a map screen: a status code with a message, and the car's location once fetched.
 */
package com.quarero.newRetail.viewfeatures;

import com.quarero.newRetail.model.LocationResponse;

/** A screen that shows where the car is; code 403 in showContent means the session has ended. */
public interface MapLocationView {
    void showContent(int code, String msg);

    void onVehicleLocation(LocationResponse response);
}
