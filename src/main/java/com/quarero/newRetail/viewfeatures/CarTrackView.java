/*
 * Callbacks a track screen receives: a status code with a message, switch results, and the fetched
 * track.
 */
package com.quarero.newRetail.viewfeatures;

import com.quarero.newRetail.model.TrackResponse;

/** A screen of the car's driving track and its recording switch. */
public interface CarTrackView {
    void showContent(int code, String msg);

    /** The switch's state after a query, or whether a set succeeded (state) for switchType. */
    void onTrackSwitch(String methodType, int switchType, boolean state);

    void onTrackResponse(TrackResponse response);
}
