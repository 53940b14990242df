/*
 * Wraps an inflated layout in a dialog with no title, pinned to the bottom of the screen; a caller
 * gets a new instance, calls createView once to inflate and attach the layout, then shows it.
 */
package com.quarero.newRetail.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/** A dialog at the bottom of the screen around any layout. */
public class AnyDialog extends Dialog {
    private View contentView;

    private AnyDialog(Context context) {
        super(context);
    }

    public static AnyDialog getInstance(Context context) {
        return new AnyDialog(context);
    }

    public View createView(Context context, int layoutRes) {
        contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        // The no-title feature has to be requested before setContentView, or the platform rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
        }
        return contentView;
    }

    public View getContentView() {
        // Null until createView has run.
        return contentView;
    }
}
