/*
 * Custom LinearLayout that inflates the PIN pad layout, gathers the six digit boxes and wires up
 * the cancel, clear and key-grid controls. Typed digits are kept in strPass and shown in mTvPass.
 * ClearClickListener and KeyAdapter receive this view, so they can reach its public fields. The
 * listener set through setPayClickListener receives the cancel and the finished PIN, so it must be
 * set before the user taps.
 */
package com.fennetix.uauth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennetix.uauth.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.auth.paypass.ClearClickListener;
import app.auth.paypass.KeyAdapter;

/**
 * The six-digit PIN pad of the password dialog: a hint, six boxes that mask each digit typed, and
 * a 3x4 key grid (1-9, a blank cell, 0, delete). The sixth digit hands the PIN to the listener.
 */
public class PayPassView extends LinearLayout {
    public Context mContext;
    /** Key values by grid position; position 9 is the blank cell, 11 holds the delete key's image. */
    public List<Integer> listNumber = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, R.mipmap.ic_pin_del0));
    /**
     * Digits typed so far; it starts empty and cleanAllTv resets it.
     */
    public String strPass = "";
    public TextView[] mTvPass;
    public OnPayClickListener mPayClickListener;
    private final TextView hint;

    public PayPassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_pay_pass, this);
        hint = (TextView) findViewById(R.id.tv_pay_hint);
        // Order matters: mTvPass[i] is the box with id tv_pass(i+1).
        mTvPass = new TextView[]{(TextView) findViewById(R.id.tv_pass1), (TextView) findViewById(R.id.tv_pass2),
                (TextView) findViewById(R.id.tv_pass3), (TextView) findViewById(R.id.tv_pass4),
                (TextView) findViewById(R.id.tv_pass5), (TextView) findViewById(R.id.tv_pass6)};
        findViewById(R.id.tv_pay_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener with no null check, so setPayClickListener must run before
                // the cancel button can be tapped.
                mPayClickListener.onCancel();
            }
        });
        findViewById(R.id.tv_pay_clear).setOnClickListener(new ClearClickListener(this));
        ((GridView) findViewById(R.id.gv_pay_keyboard)).setAdapter(new KeyAdapter(this));
    }

    public void setPayClickListener(OnPayClickListener listener) {
        this.mPayClickListener = listener;
    }

    public void setHintText(String hintText) {
        hint.setText(hintText);
    }

    /** Empties the typed PIN and its boxes. */
    public void cleanAllTv() {
        // Clears only the digits; the hint text and the listener are left as they are.
        strPass = "";
        for (TextView box : mTvPass) {
            box.setText("");
        }
    }

    public interface OnPayClickListener {
        void onCancel();

        void onPasswordEntered(String password);

        /** The typed digits were cleared; nothing else to do unless a listener wants to know. */
        default void onClear() {
        }
    }

    /**
     * Public and static, so it can be created without a PayPassView instance.
     */
    public static class ViewHolder {
        public TextView textView;
    }
}
