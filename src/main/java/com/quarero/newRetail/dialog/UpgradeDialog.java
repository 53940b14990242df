/*
 * Shows a centered upgrade prompt with text buttons, configured through a Builder. Builder.show()
 * passes itself to the constructor, which copies the settings and creates a BaseDialog with the
 * upgrade layout, using this object as its view callback. When onCreateViewOk delivers the
 * inflated view, updateDialogUI applies the title, message, colors and button texts, then installs
 * the click and back-key handlers. Each button dismisses the dialog before calling its listener,
 * with which set to 0 for cancel and 1 for confirm.
 */
package com.quarero.newRetail.dialog;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.common.ui.widget.BaseDialog;
import com.quarero.newRetail.R;

/**
 * 升级提示弹窗
 */

public class UpgradeDialog implements BaseDialog.OnCreateView {

    private Context mContext;
    private TextView mContentTitle;
    private TextView mContentMessage;

    private TextView mRightTxt;
    private TextView mLeftTxt;

    /**
     * Defaults come from the Builder: hasCancel, isShowTitle and canBack are true, and
     * canCeledOnTouchOutSide is false.
     */
    private boolean hasCancel;
    private boolean isShowTitle;
    private boolean canCeledOnTouchOutSide;
    private boolean canBack;

    /**
     * Resource ids where 0 means not set; 0 keeps the title, message color or confirm color
     * defined in the layout.
     */
    private int titleIds;
    private int contentColor;
    private int rightBtnColor;

    private String message;
    private String title;

    private OnDialogClickListener mPositiveButtonListener;
    private OnDialogClickListener mNegativeButtonListener;
    private BaseDialog mDialog;

    private CharSequence mNegativeButtonText;
    private CharSequence mPositiveButtonText;

    /**
     * Leaves mContext and mDialog null. show() returns without effect and dismiss() stops at its
     * null check.
     */
    public UpgradeDialog() {
        super();
    }

    /**
     * Copies the Builder's values, so later Builder changes do not reach this dialog, and then
     * prepares the BaseDialog.
     */
    public UpgradeDialog(final Builder builder) {
        mContext = builder.mContext;
        titleIds = builder.mTitleResId;
        title = builder.mTitle;
        message = builder.mMessage;
        contentColor = builder.contentColor;
        rightBtnColor = builder.rightBtnColor;
        hasCancel = builder.hasCancel;

        canBack = builder.canBack;
        isShowTitle = builder.isShowTitle;
        canCeledOnTouchOutSide = builder.canCeledOnTouchOutSide;

        mNegativeButtonText = builder.mNegativeButtonText;
        mPositiveButtonText = builder.mPositiveButtonText;
        mNegativeButtonListener = builder.mNegativeButtonListener;
        mPositiveButtonListener = builder.mPositiveButtonListener;

        initView();
    }

    /**
     * Prepares the BaseDialog only; views are created later, when show() runs and BaseDialog calls
     * onCreateViewOk.
     */
    private void initView() {
        mDialog = new BaseDialog();
        mDialog.setWindowAnimations(R.style.AnimUpInDownOut);
        mDialog.setContentView(R.layout.layout_dialog_upgrade, this);
        mDialog.setGravity(Gravity.CENTER);
        mDialog.setDimAmount(0.6f);
    }

    public void setDialogSizeRatio(double widthRatio, double heightRatio) {
        mDialog.setDialogSizeRatio(widthRatio, heightRatio);
    }

    /**
     * Without a FragmentActivity context nothing is shown, and no error is raised.
     */
    public void show() {
        if (mContext instanceof FragmentActivity)
            mDialog.showDialog(((FragmentActivity) mContext));
    }

    /**
     * Returns quietly when there is no BaseDialog, no Dialog yet, or the Dialog is already hidden.
     */
    public void dismiss() {
        if (mDialog != null && (mDialog.getDialog() != null) && (mDialog.getDialog().isShowing()))
            mDialog.dismissAllowingStateLoss();
    }

    /**
     * Needs mDialog.getDialog() to be non-null when this runs, because the key listener is
     * attached to it at the end.
     */
    private void updateDialogUI(View view) {
        mContentTitle = view.findViewById(R.id.tv_title);
        mContentMessage = view.findViewById(R.id.tv_prompt);
        mLeftTxt = view.findViewById(R.id.tv_cancel);
        mRightTxt = view.findViewById(R.id.tv_ok);
        if (isShowTitle) {
            mContentTitle.setVisibility(View.VISIBLE);
            // A non-empty String title overwrites the resource title set just before. For example,
            // an id plus "New version" displays "New version".
            if (titleIds != 0)
                mContentTitle.setText(titleIds);
            if (hasText(title))
                mContentTitle.setText(title);
        } else {
            mContentTitle.setVisibility(View.GONE);
        }
        if (hasText(message)) mContentMessage.setText(message);
        if (contentColor != 0)
            mContentMessage.setTextColor(ContextCompat.getColor(mContext, contentColor));
        // Only the confirm button's text color is configurable; the cancel button keeps the color
        // from the layout.
        if (rightBtnColor != 0)
            mRightTxt.setTextColor(ContextCompat.getColor(mContext, rightBtnColor));
        mDialog.setCanceledOnTouchOutSide(canCeledOnTouchOutSide);

        // Visibility follows hasCancel. The custom cancel text is applied only when hasCancel is
        // true and the text is non-empty; otherwise the layout's label stays.
        mLeftTxt.setVisibility(hasCancel ? View.VISIBLE : View.GONE);
        if (hasText(mNegativeButtonText) && hasCancel) {
            mLeftTxt.setVisibility(View.VISIBLE);
            mLeftTxt.setText(mNegativeButtonText);
        }
        mLeftTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener gets an already-dismissed BaseDialog
                // and which set to 0. The listener is skipped when hasCancel is false.
                if (mDialog != null)
                    mDialog.dismiss();
                if (mNegativeButtonListener != null && hasCancel)
                    mNegativeButtonListener.onClick(mDialog, 0);
            }
        });

        // Empty or null confirm text keeps the layout's label.
        if (hasText(mPositiveButtonText)) mRightTxt.setText(mPositiveButtonText);
        mRightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm always dismisses, then reports which set to 1 if a listener exists.
                if (mDialog != null) mDialog.dismiss();
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(mDialog, 1);
                }
            }
        });
        // Consuming KEYCODE_BACK by returning true keeps the dialog open when canBack is false.
        // Other keys return false and get default handling.
        mDialog.getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && !canBack) {
                return true;
            }
            return false;
        });
    }

    /**
     * Returns false for both null and zero-length text.
     */
    public boolean hasText(CharSequence charSequence) {
        return !TextUtils.isEmpty(charSequence);
    }

    /**
     * BaseDialog calls this with the inflated layout, and all binding is delegated to
     * updateDialogUI.
     */
    @Override
    public void onCreateViewOk(View view) {
        updateDialogUI(view);
    }

    /**
     * Holds unvalidated settings. show() constructs the dialog and displays it in one call.
     */
    public static class Builder {

        private Context mContext;

        private CharSequence mNegativeButtonText;
        private CharSequence mPositiveButtonText;

        private OnDialogClickListener mPositiveButtonListener;
        private OnDialogClickListener mNegativeButtonListener;

        private String mTitle;
        private String mMessage;

        private int mTitleResId;
        private int contentColor;
        private int rightBtnColor;

        private boolean hasCancel = true;
        private boolean isShowTitle = true;
        private boolean canCeledOnTouchOutSide;
        private boolean canBack = true;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The resource title is used only when no non-empty String title is also set.
         */
        public Builder setTitle(@StringRes int resId) {
            mTitleResId = resId;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * The color resource id is resolved with ContextCompat when the view is bound; 0 keeps the
         * layout color.
         */
        public Builder setContentColor(@ColorRes int color) {
            contentColor = color;
            return this;
        }

        /**
         * Also a color resource id, resolved the same way and applied to the confirm button text.
         */
        public Builder setRightBtnColor(int color) {
            rightBtnColor = color;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setHasCancel(boolean value) {
            hasCancel = value;
            return this;
        }

        public Builder setCanBack(boolean value) {
            canBack = value;
            return this;
        }

        public Builder setShowTitle(boolean show) {
            this.isShowTitle = show;
            return this;
        }

        public Builder setCanCeledOnTouchOutSide(boolean canceled) {
            this.canCeledOnTouchOutSide = canceled;
            return this;
        }

        /**
         * The listener is called only while hasCancel is true, and the text is shown under the
         * same condition.
         */
        public Builder setNegativeButton(CharSequence text, OnDialogClickListener listener) {
            this.mNegativeButtonText = text;
            this.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text) {
            this.mNegativeButtonText = text;
            return this;
        }

        public Builder setPositiveButton(CharSequence text) {
            this.mPositiveButtonText = text;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnDialogClickListener listener) {
            this.mPositiveButtonText = text;
            this.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Returns the instance for later dismissal. A non-FragmentActivity context yields a dialog
         * that is never shown.
         */
        public UpgradeDialog show() {
            UpgradeDialog baseDialog = new UpgradeDialog(this);
            baseDialog.show();
            return baseDialog;
        }
    }

    /**
     * which is 0 for cancel and 1 for confirm, and dismiss() has already been called on dialog
     * when this runs.
     */
    public interface OnDialogClickListener {
        void onClick(BaseDialog dialog, int which);
    }
}
