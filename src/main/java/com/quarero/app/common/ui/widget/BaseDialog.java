/*
 * A DialogFragment set up through setters before showDialog. onCreateDialog builds an untitled
 * Dialog from the stored layout and applies gravity, dim, animation, size and outside-touch
 * settings to its window. It then hands the inflated view to the OnCreateView callback. The
 * settings are read only in onCreateDialog, so setters called after creation do not change a
 * dialog that is already built. getDialog falls back to the Dialog kept in created.
 */
package com.quarero.app.common.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog fragment whose content view is a layout handed in before it is shown; once the view
 * and the Dialog exist, OnCreateView.onCreateViewOk fills it in.
 */
public class BaseDialog extends DialogFragment {
    public interface OnCreateView {
        void onCreateViewOk(View view);
    }

    private int layoutRes;
    private OnCreateView onCreateView;
    private int animations;
    /**
     * 0 keeps the window's default gravity.
     */
    private int gravity;
    private float dimAmount = 0.5f;
    private double widthRatio;
    private double heightRatio;
    private boolean canceledOnTouchOutside = true;
    /**
     * The last Dialog built by onCreateDialog. getDialog returns it while the superclass has none
     * yet, for example inside onCreateViewOk, which runs before onCreateDialog returns.
     */
    private Dialog created;

    public void setWindowAnimations(int styleRes) {
        this.animations = styleRes;
    }

    public void setContentView(int layoutRes, OnCreateView onCreateView) {
        this.layoutRes = layoutRes;
        this.onCreateView = onCreateView;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    /** Fractions of the screen; 0 leaves that side wrapping its content. */
    public void setDialogSizeRatio(double widthRatio, double heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    public void setCanceledOnTouchOutSide(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    public void showDialog(FragmentActivity activity) {
        // The tag includes hashCode, so several instances of one class can be shown at once under
        // distinct tags.
        show(activity.getSupportFragmentManager(), getClass().getSimpleName() + hashCode());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the root's layout params are not applied; the size comes
        // from the window settings below.
        View view = getActivity().getLayoutInflater().inflate(layoutRes, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (gravity != 0) {
                lp.gravity = gravity;
            }
            lp.dimAmount = dimAmount;
            if (animations != 0) {
                lp.windowAnimations = animations;
            }
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // A ratio of 0.8 on a screen 1080 pixels wide gives a width of 864; a ratio of 0 or
            // less wraps the content.
            lp.width = widthRatio > 0 ? (int) (dm.widthPixels * widthRatio) : WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = heightRatio > 0 ? (int) (dm.heightPixels * heightRatio) : WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // FLAG_DIM_BEHIND is what makes dimAmount take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Stored before the callback runs, so that the callback can reach the dialog through
        // getDialog.
        created = dialog;
        // setContentView must have supplied the callback before the dialog is shown.
        onCreateView.onCreateViewOk(view);
        return dialog;
    }

    @Override
    public Dialog getDialog() {
        Dialog dialog = super.getDialog();
        return dialog != null ? dialog : created;
    }
}
