/*
 * Single callback for a cancelled progress dialog; BaseRxActivity implements it as a no-op.
 */
package com.quarero.app.common.listener;

public interface ProgressCancelListener {
    void onCancelProgress();
}
