/*
 * Builds and drives a configurable Android tip dialog: a Builder collects a type, texts, flags, an
 * activeCode and callbacks, and build() constructs the dialog, whose constructor immediately
 * inflates the layout chosen by the type and wires its buttons. Every click handler reads the same
 * builder object at click time, so the callbacks decide whether the dialog closes; when a callback
 * is absent, the close and negative buttons dismiss while the positive buttons do nothing. For
 * TIP_TYPE2 the dialog shows a Bluetooth connection status chosen by activeCode, which
 * setActiveStatus can change after construction. A main-looper Handler then runs a three-second
 * countdown that disables the active button after a press, and dismiss clears that Handler's
 * pending messages before closing.
 */
package com.quarero.newRetail.blue.tima_dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarero.newRetail.R;

/**
 * Instances come only from Builder.build(), since the constructor is private, and the builder
 * stays referenced for the dialog's whole life.
 */
public class TipDialog extends Dialog {


    /**
     * Shared with the click lambdas, which read listeners and activeCode when clicked rather than
     * at construction. A listener set on the builder after build() therefore still takes effect,
     * while texts and layout do not.
     */
    private Builder builder;

    /**
     * These four views are assigned only in the TIP_TYPE2 branch and stay null for every other
     * type, which is why setActiveStatus returns early for those types.
     */
    TextView btnTipActive;
    ImageView ivTipPoint;
    ImageView ivTipGif;
    TextView tvTipMessage;
    /**
     * Label the countdown restores at its last step. Each activeCode branch that changes the
     * button text stores it here first, so for code 0 the countdown ends on this initial value
     * whatever the layout showed before.
     */
    private String btnTipActiveText = "立即激活";


    /**
     * Runs init immediately, so the content view and listeners exist before show(); the style
     * resource gives the dialog its window theme.
     */
    private TipDialog(@NonNull Builder builder) {
        super(builder.context, R.style.tima_style_loading_dialog);
        this.builder = builder;
        init();
    }

    private void init() {
        // The type picks one layout and its wiring; TIP_TYPE_DEFAULT and any type without its own
        // case share the default branch.
        switch (builder.type) {
            case TIP_TYPE1:
                setContentView(R.layout.layout_dialog_blue_type1);
                // With a cancel listener set, the listener replaces dismissal, so the dialog stays
                // open unless the listener dismisses it; without one, the close view simply
                // dismisses.
                findViewById(R.id.btn_tip_close).setOnClickListener(v -> {
                    if (builder.cancelListener != null) {
                        builder.cancelListener.cancel(TipDialog.this);
                    } else {
                        TipDialog.this.dismiss();
                    }
                });
                // The error icon behaves exactly like the close button, going through the same
                // cancel-or-dismiss choice.
                findViewById(R.id.iv_tip_error).setOnClickListener(v -> {
                    if (builder.cancelListener != null) {
                        builder.cancelListener.cancel(TipDialog.this);
                    } else {
                        TipDialog.this.dismiss();
                    }
                });
                break;
            case TIP_TYPE2:
                setContentView(R.layout.layout_dialog_blue_type2);
                findViewById(R.id.btn_tip_close).setOnClickListener(v -> {
                    if (builder.cancelListener != null) {
                        builder.cancelListener.cancel(TipDialog.this);
                    } else {
                        TipDialog.this.dismiss();
                    }
                });
                ivTipPoint = findViewById(R.id.iv_tip_point);
                ivTipGif = findViewById(R.id.iv_tip_gif);
                btnTipActive = findViewById(R.id.btn_tip_active);
                tvTipMessage = findViewById(R.id.tv_tip_message);
                // activeCode picks the initial status. 0, which is the builder default, and any
                // code without a case here, including 5 to 7 that only setActiveStatus handles,
                // show the static point icon and leave the layout's message and button text as
                // they are.
                switch (builder.activeCode) {
                    default:
                        ivTipPoint.setVisibility(View.VISIBLE);
                        ivTipGif.setVisibility(View.GONE);
                        break;
                    case 1:
                        ivTipPoint.setVisibility(View.GONE);
                        ivTipGif.setVisibility(View.VISIBLE);
                        btnTipActiveText = "刷新";
                        tvTipMessage.setText("正在建立蓝牙连接通道...");
                        btnTipActive.setTextColor(builder.context.getResources().getColor(R.color.color_orange_x));
                        btnTipActive.setBackgroundResource(R.drawable.blue_tip_btn_bc_white);
                        // Codes 1 and 3 load an animated drawable through Glide, while codes 2 and
                        // 4 set a static image on the same view.
                        Glide.with(builder.context).load(R.drawable.blue_tip_gif_signal_x).into(ivTipGif);
                        btnTipActive.setText(btnTipActiveText);
                        break;
                    case 2:
                        ivTipPoint.setVisibility(View.GONE);
                        ivTipGif.setVisibility(View.VISIBLE);
                        btnTipActiveText = "刷新";
                        tvTipMessage.setText("不在蓝牙范围内，请确保靠近车辆5米范围内，点击刷新按键车型连接");
                        btnTipActive.setTextColor(btnTipActive.getResources().getColor(R.color.color_orange_x));
                        ivTipGif.setImageResource(R.mipmap.blue_tip_active_error_x);
                        btnTipActive.setBackgroundResource(R.drawable.blue_tip_btn_bc_white);
                        btnTipActive.setText(btnTipActiveText);
                        break;
                    case 3:
                        ivTipPoint.setVisibility(View.GONE);
                        ivTipGif.setVisibility(View.VISIBLE);
                        btnTipActiveText = "请稍等";
                        tvTipMessage.setText("蓝牙通道已经建立，请稍等...");
                        btnTipActive.setTextColor(builder.context.getResources().getColor(R.color.color_orange_x));
                        btnTipActive.setBackgroundResource(R.drawable.blue_tip_btn_bc_white);
                        Glide.with(builder.context).load(R.drawable.blue_tip_gif_loading_x).into(ivTipGif);
                        btnTipActive.setText("请稍等");
                        break;
                    case 4:
                        ivTipPoint.setVisibility(View.GONE);
                        ivTipGif.setVisibility(View.VISIBLE);
                        btnTipActiveText = "开始使用";
                        tvTipMessage.setText("安全通道已建立，可以使用数字钥匙");
                        // This branch leaves the button's colour and background as the layout
                        // defines them, unlike code 4 in setActiveStatus.
                        btnTipActive.setText("开始使用");
                        ivTipGif.setImageResource(R.mipmap.blue_tip_active_tick_x);
                        break;
                }

                // Countdown 3-2-1 on the active button before it can be pressed again
                localHandle = new Handler(Looper.getMainLooper(), msg -> {
                    // Pressing at t=0 shows 3 and disables the button, 2 follows at about 1 s, 1
                    // at about 2 s, and at about 3 s the stored label returns and the button is
                    // enabled again. Each step schedules the next one, so removing pending
                    // messages stops the chain wherever it is.
                    switch (msg.what) {
                        case 0:
                            if (btnTipActive != null) {
                                btnTipActive.setText("3");
                                btnTipActive.setEnabled(false);
                                localHandle.sendEmptyMessageDelayed(1, 1000);
                            }
                            break;
                        case 1:
                            if (btnTipActive != null) {
                                btnTipActive.setText("2");
                                localHandle.sendEmptyMessageDelayed(2, 1000);
                            }
                            break;
                        case 2:
                            if (btnTipActive != null) {
                                btnTipActive.setText("1");
                                localHandle.sendEmptyMessageDelayed(3, 1000);
                            }
                            break;
                        case 3:
                            if (btnTipActive != null) {
                                // btnTipActiveText is read when this step runs, not when the
                                // countdown began.
                                btnTipActive.setText(btnTipActiveText);
                                btnTipActive.setEnabled(true);
                            }
                            break;
                        default:
                            break;
                    }
                    invalidateOptionsMenu();
                    return true;
                });

                btnTipActive.setOnClickListener(v -> {
                    if (builder.onActiveListener != null) {
                        // Code 4 skips the countdown, so the button stays enabled. For the other
                        // codes the countdown is only queued here, so the listener below runs
                        // before the button shows 3.
                        if (builder.activeCode != 4) {
                            localHandle.sendEmptyMessage(0);
                        }
                        builder.onActiveListener.onClick(this, builder.activeCode);
                    } else {
                        // Without an active listener, pressing the button just closes the dialog
                        // and no countdown starts.
                        dismiss();
                    }
                });
                break;
            case TIP_TYPE6:
                setContentView(R.layout.layout_dialog_car_operation_confirm);
                // Only the message, the two buttons and the shared title are applied here; button
                // titles, isMultiple and currentVehicle from the builder are not used by this
                // branch.
                TextView tv_message = findViewById(R.id.tv_tip_message);
                String message = builder.message;
                // A null or empty message keeps the layout's own text.
                if (!TextUtils.isEmpty(message)) {
                    tv_message.setText(message);
                }
                findViewById(R.id.btn_negative).setOnClickListener(v -> {
                    if (builder.cancelListener != null) {
                        builder.cancelListener.cancel(this);
                    } else {
                        TipDialog.this.dismiss();
                    }
                });

                // With no confirm listener the positive button does nothing; unlike the negative
                // button, it never dismisses on its own.
                findViewById(R.id.btn_positive).setOnClickListener(v -> {
                    if (builder.confirmListener != null) {
                        builder.confirmListener.confirm(this);
                    }
                });
                break;

            default:
                // The default layout is the only one that uses the custom button titles, the
                // current vehicle line and the multiple-vehicle option.
                setContentView(R.layout.layout_dialog_blue_type_default);
                TextView tv_message_default = findViewById(R.id.tv_tip_message);
                TextView btnNegative = findViewById(R.id.btn_negative);
                TextView btn_positive = findViewById(R.id.btn_positive);
                TextView tvCurrentVehicle = findViewById(R.id.tv_current_vehicle);
                TextView tvOther = findViewById(R.id.tv_other);

                String defaultMessage = builder.message;
                if (!TextUtils.isEmpty(defaultMessage)) {
                    tv_message_default.setText(defaultMessage);
                }

                // setSeriesName fills currentVehicle, and the shown text is the fixed prefix
                // followed by the name, so a name X appears as 当前车辆X.
                if (!TextUtils.isEmpty(builder.currentVehicle)) {
                    tvCurrentVehicle.setText("当前车辆" + builder.currentVehicle);
                }

                String positiveTitle = builder.sureBtnTitle;
                if (!TextUtils.isEmpty(positiveTitle)) {
                    btn_positive.setText(positiveTitle);
                }

                String negativeTitle = builder.cancelBtnTitle;
                if (!TextUtils.isEmpty(negativeTitle)) {
                    btnNegative.setText(negativeTitle);
                }

                // When isMultiple is false, tv_other keeps the visibility the layout gives it and
                // gets no click listener.
                if (builder.isMultiple) {
                    tvOther.setVisibility(View.VISIBLE);
                    tvOther.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Selecting another vehicle hands the dialog to the callback, which
                            // then decides whether it closes; without a callback the dialog is
                            // dismissed.
                            if (builder.onSelectCar != null) {
                                builder.onSelectCar.toSelect(TipDialog.this);
                            } else {
                                dismiss();
                            }
                        }
                    });
                }

                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (builder.cancelListener != null) {
                            builder.cancelListener.cancel(TipDialog.this);
                        } else {
                            TipDialog.this.dismiss();
                        }
                    }
                });

                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (builder.confirmListener != null) {
                            builder.confirmListener.confirm(TipDialog.this);
                        }
                    }
                });
                break;
        }
        // Looked up after every branch, so whichever layout was set needs a view with this id
        // whenever a non-empty title is given, otherwise setText runs on null.
        TextView tvTitle = findViewById(R.id.tv_tip_title);
        String title = builder.title;
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        // Builder.setCanceledOnTouchOutside sets both fields together, and both default to
        // false. Unless it is called with true, the dialog ignores back presses and touches
        // outside it.
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        setCancelable(builder.cancelable);
    }

    public interface OnDeleteListener{
        void cancel(TipDialog dialog);
    }

    public interface OnConfirmListener {
        void confirm(TipDialog dialog);
    }

    public interface OnCancelListener {
        void cancel(TipDialog dialog);
    }

    /**
     * activeCode is the builder's value when the button is pressed, which setActiveStatus may have
     * changed since the dialog was built.
     */
    public interface OnActiveListener {
        void onClick(TipDialog dialog, int activeCode);
    }

    /**
     * Called from the tv_other view, which gets its listener only when isMultiple is set.
     */
    public interface OnSelectCar {
        void toSelect(TipDialog dialog);
    }

    /**
     * Created only for TIP_TYPE2 and bound to the main looper, so countdown steps run on the UI
     * thread; it stays null for other types, hence the null check in dismiss.
     */
    private Handler localHandle;


    public static class Builder {

        protected Context context;
        protected boolean isMultiple;
        protected boolean cancelable;
        protected boolean canceledOnTouchOutside;
        protected boolean cancelDeleteBtn;
        protected String title;
        protected String message;
        protected String sureBtnTitle;
        protected String cancelBtnTitle;
        protected String currentVehicle;
        protected String seriesName;

        protected OnConfirmListener confirmListener;
        protected TipDialog.OnCancelListener cancelListener;
        protected OnDeleteListener deleteListener;
        protected OnActiveListener onActiveListener;
        protected OnSelectCar onSelectCar;

        /**
         * 0 is the initial status; init handles codes 1 to 4 and setActiveStatus also handles
         * codes 5 to 7.
         */
        protected int activeCode = 0;
        /**
         * Without setType the dialog uses the default layout with the two buttons.
         */
        protected TipType type = TipType.TIP_TYPE_DEFAULT;


        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setType(TipType type) {
            this.type = type;
            return this;
        }

        public Builder setActiveCode(int activeCode) {
            this.activeCode = activeCode;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMultiple(boolean isMultiple) {
            this.isMultiple = isMultiple;
            return this;
        }

        /**
         * Stores the name in currentVehicle, which the default layout shows; the seriesName field
         * is not written.
         */
        public Builder setSeriesName(String name) {
            this.currentVehicle = name;
            return this;
        }

        public Builder setPositiveTitle(String positiveTitle) {
            this.sureBtnTitle = positiveTitle;
            return this;
        }

        public Builder setNegativeTitle(String negativeTitle) {
            this.cancelBtnTitle = negativeTitle;
            return this;
        }

        public Builder isCancelDeleteBtn(boolean flag) {
            this.cancelDeleteBtn = flag;
            return this;
        }

        public Builder setOnPositiveListener(OnConfirmListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public Builder setOnSelectCar(OnSelectCar listener) {
            this.onSelectCar = listener;
            return this;
        }

        public Builder setOnActiveListener(TipDialog.OnActiveListener listener) {
            this.onActiveListener = listener;
            return this;
        }

        public Builder setOnNegativeListener(TipDialog.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setOnDeleteListener(OnDeleteListener listener) {
            this.deleteListener = listener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.cancelable = this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Each call creates a new dialog holding this same builder, so later setter calls also
         * reach that dialog's click handlers.
         */
        public TipDialog build() {
            return new TipDialog(this);
        }
    }


    /**
     * 仅对TIP_TYPE2生效
     *
     * @param activeCode 0是初始状态，1是正在建立蓝牙连接通道，2是不在蓝牙范围内
     */
    public void setActiveStatus(int activeCode) {

        // localHandle and the TIP_TYPE2 views are assigned only when init took the TIP_TYPE2
        // branch, so other dialog types stop here.
        if (builder.type != TipType.TIP_TYPE2) {
            return;
        }
        // Queued countdown steps are dropped first so none of them overwrite the state set below.
        // Step 3, the only one that re-enables the button, is dropped with them, so the button is
        // re-enabled here.
        localHandle.removeCallbacksAndMessages(null);
        btnTipActive.setEnabled(true);
        // Writing through the builder makes the active button's click handler see the new code,
        // both for the code 4 countdown check and for the value passed to OnActiveListener.
        builder.setActiveCode(activeCode);
        switch (builder.activeCode) {
            // Code 0 and unknown codes only swap the icons back; the message, button label,
            // colours and btnTipActiveText keep whatever the previous state set.
            default:
                ivTipPoint.setVisibility(View.VISIBLE);
                ivTipGif.setVisibility(View.GONE);
                break;
            case 1:
                ivTipPoint.setVisibility(View.GONE);
                ivTipGif.setVisibility(View.VISIBLE);
                btnTipActiveText = "刷新";
                tvTipMessage.setText("正在建立蓝牙连接通道...");
                btnTipActive.setTextColor(builder.context.getResources().getColor(R.color.color_orange_x));
                btnTipActive.setBackgroundResource(R.drawable.blue_tip_btn_bc_white);
                Glide.with(builder.context).load(R.drawable.blue_tip_gif_signal_x).into(ivTipGif);
                btnTipActive.setText(btnTipActiveText);
                break;
            case 2:
                ivTipPoint.setVisibility(View.GONE);
                ivTipGif.setVisibility(View.VISIBLE);
                btnTipActiveText = "刷新";
                tvTipMessage.setText("不在蓝牙范围内，请确保靠近车辆5米范围内，点击刷新按键车型连接");
                btnTipActive.setTextColor(btnTipActive.getResources().getColor(R.color.color_orange_x));
                ivTipGif.setImageResource(R.mipmap.blue_tip_active_error_x);
                btnTipActive.setBackgroundResource(R.drawable.blue_tip_btn_bc_white);
                btnTipActive.setText(btnTipActiveText);
                break;
            case 3:
                ivTipPoint.setVisibility(View.GONE);
                ivTipGif.setVisibility(View.VISIBLE);
                btnTipActiveText = "请稍等";
                tvTipMessage.setText("蓝牙通道已经建立，请稍等...");
                btnTipActive.setTextColor(builder.context.getResources().getColor(R.color.color_orange_x));
                btnTipActive.setBackgroundResource(R.drawable.blue_tip_btn_bc_white);
                Glide.with(builder.context).load(R.drawable.blue_tip_gif_loading_x).into(ivTipGif);
                btnTipActive.setText("请稍等");
                break;
            // Besides the tick image, this also makes the button white text on an orange
            // background, which the code 4 branch in init does not do.
            case 4:
                ivTipPoint.setVisibility(View.GONE);
                ivTipGif.setVisibility(View.VISIBLE);
                btnTipActiveText = "开始使用";
                tvTipMessage.setText("安全通道已建立，可以使用数字钥匙");
                btnTipActive.setText("开始使用");
                btnTipActive.setTextColor(builder.context.getResources().getColor(R.color.white));
                btnTipActive.setBackgroundResource(R.drawable.blue_tip_btn_bc_orange);
                ivTipGif.setImageResource(R.mipmap.blue_tip_active_tick_x);
                break;

            // Codes 5 to 7 exist only here; set on the builder before build, they fall into init's
            // default branch instead.
            case 5:
                ivTipPoint.setVisibility(View.GONE);
                ivTipGif.setVisibility(View.VISIBLE);
                btnTipActiveText = "刷新";
                tvTipMessage.setText("蓝牙未打开，请打开蓝牙！");
                btnTipActive.setTextColor(btnTipActive.getResources().getColor(R.color.color_orange_x));
                ivTipGif.setImageResource(R.mipmap.blue_tip_active_error_x);
                btnTipActive.setBackgroundResource(R.drawable.blue_tip_btn_bc_white);
                btnTipActive.setText(btnTipActiveText);
                break;

            case 6:
                ivTipPoint.setVisibility(View.GONE);
                ivTipGif.setVisibility(View.VISIBLE);
                btnTipActiveText = "刷新";
                tvTipMessage.setText("蓝牙连接失败！");
                btnTipActive.setTextColor(btnTipActive.getResources().getColor(R.color.color_orange_x));
                ivTipGif.setImageResource(R.mipmap.blue_tip_active_error_x);
                btnTipActive.setBackgroundResource(R.drawable.blue_tip_btn_bc_white);
                btnTipActive.setText(btnTipActiveText);
                break;

            case 7:
                ivTipPoint.setVisibility(View.GONE);
                ivTipGif.setVisibility(View.VISIBLE);
                btnTipActiveText = "刷新";
                tvTipMessage.setText("未发现可用蓝牙！");
                btnTipActive.setTextColor(btnTipActive.getResources().getColor(R.color.color_orange_x));
                ivTipGif.setImageResource(R.mipmap.blue_tip_active_error_x);
                btnTipActive.setBackgroundResource(R.drawable.blue_tip_btn_bc_white);
                btnTipActive.setText(btnTipActiveText);
                break;
        }
        invalidateOptionsMenu();
    }


    @Override
    public void dismiss() {
        // localHandle is null for every type except TIP_TYPE2. Clearing it stops a running
        // countdown, so no step touches the button after the dialog is gone.
        if (localHandle != null) {
            localHandle.removeCallbacksAndMessages(null);
        }
        super.dismiss();
    }

    public interface OnResultListener {

        void cancel(TipDialog dialog);

        void confirm(TipDialog dialog);
    }

}
