/*
 * A full-size overlay: setErrorType fills a centred TextView and makes the layout visible.
 */
package com.quarero.app.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Covers the page when it cannot be shown: type 2 is a network error.
 */
public class EmptyLayout extends FrameLayout {
    public static final int NETWORK_ERROR = 2;
    private final TextView message;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setErrorType(int type) {
        // Only NETWORK_ERROR gets a message, a network-error hint. Every other type gets empty
        // text but still makes the layout visible.
        message.setText(type == NETWORK_ERROR ? "网络异常，请检查网络后重试" : "");
        setVisibility(VISIBLE);
    }
}
