/*
 * Shows a centered confirmation dialog with a title, a message and up to two buttons. It is built
 * on BaseDialog and uses the dialog_custom layout. The nested Builder collects the settings, and
 * Builder.show passes them to the constructor, which copies them into fields. The constructor then
 * creates the BaseDialog, passing this object as its OnCreateView. When the view is ready,
 * onCreateViewOk applies the stored texts, colors, visibilities and click handlers to it. Each
 * button click dismisses the dialog before calling its listener.
 */
package com.quarero.app.common.ui.widget;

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

import com.quarero.app.common.R;

public class CustomDialog implements BaseDialog.OnCreateView {

    private Context mContext;
    private int titleIds;
    private String title;
    private String message;
    private int contentColor;
    private int rightBtnColor;
    /**
     * Controls the left button and the divider line, and also decides whether the negative
     * listener is called at all.
     */
    private boolean hasCancel;
    /**
     * When false, the key listener set in updateDialogUI consumes the back key, so back does not
     * close the dialog.
     */
    private boolean canBack;
    private boolean isShowTitle;
    private boolean canCeledOnTouchOutSide;

    private CharSequence mNegativeButtonText;
    private CharSequence mPositiveButtonText;

    private TextView mContentTitle;
    private TextView mContentMessage;
    private TextView mLeftTxt;
    private TextView mRightTxt;
    private View dialogLine;
    private BaseDialog mDialog;
    private OnDialogClickListener mNegativeButtonListener;
    private OnDialogClickListener mPositiveButtonListener;

    public CustomDialog() {

    }

    public CustomDialog(Builder builder) {
        this.mContext = builder.mContext;
        this.titleIds = builder.mTitleResId;
        this.title = builder.mTitle;
        this.message = builder.mMessage;
        this.contentColor = builder.contentColor;
        this.rightBtnColor = builder.rightBtnColor;
        this.hasCancel = builder.hasCancel;
        this.canBack = builder.canBack;
        this.isShowTitle = builder.isShowTitle;
        this.canCeledOnTouchOutSide = builder.canCeledOnTouchOutSide;
        this.mNegativeButtonText = builder.mNegativeButtonText;
        this.mPositiveButtonText = builder.mPositiveButtonText;
        this.mNegativeButtonListener = builder.mNegativeButtonListener;
        this.mPositiveButtonListener = builder.mPositiveButtonListener;
        // Runs in the constructor so mDialog exists before show, dismiss or setDialogSizeRatio can
        // be called.
        initView();
    }

    private void initView() {
        mDialog = new BaseDialog();
        mDialog.setWindowAnimations(R.style.AnimUpInDownOut);
        mDialog.setContentView(R.layout.dialog_custom, this);
        mDialog.setGravity(Gravity.CENTER);
        mDialog.setDimAmount(0.60f);
    }

    public void setDialogSizeRatio(double widthRatio, double heightRatio) {
        mDialog.setDialogSizeRatio(widthRatio, heightRatio);
    }

    /**
     * Does nothing unless the stored context is a FragmentActivity, so a dialog built with any
     * other context is never displayed.
     */
    public void show() {
        if (mContext instanceof FragmentActivity) {
            mDialog.showDialog((FragmentActivity) mContext);
        }
    }


    /**
     * The null and isShowing checks make calling this before show, or after the dialog has closed,
     * a no-op.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.getDialog() != null
                && mDialog.getDialog().isShowing()) {
            mDialog.dismissAllowingStateLoss();
        }
    }

    private void updateDialogUI(View v) {

        mContentTitle = (TextView) v.findViewById(R.id.tv_title);
        mContentMessage = (TextView) v.findViewById(R.id.tv_prompt);

        mLeftTxt = (TextView) v.findViewById(R.id.dialog_left_txt);
        mRightTxt = (TextView) v.findViewById(R.id.dialog_right_txt);

        dialogLine = v.findViewById(R.id.dialog_line);


        // When both a title resource id and a title string are set, the string wins because it is
        // applied second. With id R.string.x and title "Hi", the title ends up "Hi".
        if (isShowTitle) {
            mContentTitle.setVisibility(View.VISIBLE);
            if (titleIds != 0) {
                mContentTitle.setText(titleIds);
            }

            if (hasText(title)) {
                mContentTitle.setText(title);
            }
        } else {
            mContentTitle.setVisibility(View.GONE);
        }


        // An empty or null message leaves whatever text the layout already has.
        if (hasText(message)) {
            mContentMessage.setText(message);
        }

        // Zero means unset and keeps the layout color. Otherwise the value is a color resource id
        // resolved through ContextCompat.getColor.
        if (contentColor != 0) {
            mContentMessage.setTextColor(ContextCompat.getColor(mContext, contentColor));
        }

        if (rightBtnColor != 0){
            mRightTxt.setTextColor(ContextCompat.getColor(mContext, rightBtnColor));
        }

        mDialog.setCanceledOnTouchOutSide(canCeledOnTouchOutSide);

        // Visibility follows hasCancel alone. The block below sets the same visibilities again and
        // only adds the custom left text when one is given.
        mLeftTxt.setVisibility(hasCancel ? View.VISIBLE : View.GONE);
        dialogLine.setVisibility(hasCancel ? View.VISIBLE : View.GONE);
        if (hasText(mNegativeButtonText) && hasCancel) {
            mLeftTxt.setVisibility(View.VISIBLE);
            dialogLine.setVisibility(View.VISIBLE);
            mLeftTxt.setText(mNegativeButtonText);
        }
        // The left button always dismisses. Its listener receives which = 0, and only when
        // hasCancel is true.
        mLeftTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (mNegativeButtonListener != null && hasCancel) {
                    mNegativeButtonListener.onClick(mDialog, 0);
                }
            }
        });
        if (hasText(mPositiveButtonText)) {
            mRightTxt.setText(mPositiveButtonText);
        }
        // The right button dismisses and then passes which = 1 to the positive listener if one was
        // set.
        mRightTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(mDialog, 1);
                }

            }
        });

        // Swallow the back key when the dialog must not be closed by it
        mDialog.getDialog().setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && !canBack);

    }

    /**
     * True for any non-null, non-empty sequence, so a string of spaces counts as text.
     */
    public boolean hasText(CharSequence pass) {
        return !TextUtils.isEmpty(pass);
    }


    /**
     * Receives the inflated view for the layout passed to setContentView; all widget lookups and
     * bindings happen from here.
     */
    @Override
    public void onCreateViewOk(View view) {
        updateDialogUI(view);
    }

    /**
     * which is 0 for the left (negative) button and 1 for the right (positive) button.
     */
    public interface OnDialogClickListener {
        void onClick(BaseDialog dialog, int which);
    }


    /**
     * Defaults: the cancel button, back-key closing and the title are on, and outside-touch cancel
     * is off. A zero title id or color means "not set".
     */
    public static class Builder {
        private int mTitleResId;
        private String mTitle;
        private int contentColor;
        private int rightBtnColor;
        private String mMessage;
        private boolean hasCancel = true;
        private boolean canBack = true;
        private boolean isShowTitle = true;
        private boolean canCeledOnTouchOutSide;
        private Context mContext;
        private CharSequence mNegativeButtonText;
        private CharSequence mPositiveButtonText;
        private OnDialogClickListener mNegativeButtonListener;
        private OnDialogClickListener mPositiveButtonListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * A string set with the other setTitle overload takes precedence over this id.
         */
        public Builder setTitle(@StringRes int titleId) {
            this.mTitleResId = titleId;
            return this;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setContentColor(@ColorRes int color) {
            this.contentColor = color;
            return this;
        }

        /**
         * Although not annotated, the value is resolved with ContextCompat.getColor, so it must be
         * a color resource id, not an ARGB value.
         */
        public Builder setRightBtnColor(int color) {
            this.rightBtnColor = color;
            return this;
        }

        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        public Builder setHasCancel(boolean hasCancel) {
            this.hasCancel = hasCancel;
            return this;
        }

        public Builder setCanBack(boolean canBack) {
            this.canBack = canBack;
            return this;
        }

        public Builder setShowTitle(boolean isShowTitle) {
            this.isShowTitle = isShowTitle;
            return this;
        }

        /**
         * Handed to BaseDialog.setCanceledOnTouchOutSide once the view is created, not at
         * construction.
         */
        public Builder setCanCeledOnTouchOutSide(boolean canCeledOnTouchOutSide) {
            this.canCeledOnTouchOutSide = canCeledOnTouchOutSide;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnDialogClickListener listener) {
            this.mNegativeButtonText = text;
            this.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Changes only the text; any listener set earlier stays in place.
         */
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
         * Each call builds and shows a new CustomDialog. The returned instance is the handle
         * needed for a later dismiss.
         */
        public CustomDialog show() {
            CustomDialog dialog = new CustomDialog(this);
            dialog.show();
            return dialog;
        }
    }

}
