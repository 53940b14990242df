/*
 * The screen contract every feature extends: a screen can at least show a toast.
 */
package com.quarero.newRetail.viewfeatures;

public interface BaseFeature {
    void showToast(String msg);
}
