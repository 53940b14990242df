/*
 * Reads the system status bar height and sets the height of a view.
 */
package com.quarero.app.common.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class BarUtils {
    public static int getStatusBarHeight(Activity activity) {
        // Looks up the framework's status_bar_height dimen by name; returns 0 when the resource is
        // not found.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setViewHeightParam(View view, int height) {
        // The view must already have layout params, that is, it must be inside a layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}
