/*
 * A dialog calls this when its positive button is clicked.
 */
package com.quarero.app.common.ui.dialog;

public interface ClickCallback {
    void clickPositiveBtn();
}
