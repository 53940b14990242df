/*
 * Fence screen callbacks; showContent and the location callback come from MapLocationView, so its
 * 403 rule applies here too.
 */
package com.quarero.newRetail.viewfeatures;

import com.quarero.newRetail.model.EFenceResponse;

/** A screen of the car's electronic fence. */
public interface EFenceView extends MapLocationView {
    void onNewEFence();

    void onEFenceSwitch(int controlType);

    void onDeleteEFence();

    void onQueryEFence(EFenceResponse response);
}
