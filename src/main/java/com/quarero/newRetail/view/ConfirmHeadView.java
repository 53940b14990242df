/*
 * Draws a horizontal strip of four equal-width text cells built in code, and recolours them so the
 * current step stands out in blue and white.
 */
package com.quarero.newRetail.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The certification form's four step names; the current step is highlighted. */
public class ConfirmHeadView extends LinearLayout {
    private static final String[] STEPS = {"基本信息", "身份证", "车辆信息", "确认"};

    public ConfirmHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (String step : STEPS) {
            TextView item = new TextView(context);
            item.setText(step);
            item.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 splits the strip into four equal parts.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        switchItem(0);
    }

    /**
     * Positions outside 0 to 3 leave every cell grey; the cast assumes every child is one of the
     * TextViews added in the constructor.
     */
    public void switchItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            item.setSelected(i == position);
            item.setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
            item.setBackgroundColor(i == position ? Color.rgb(33, 118, 255) : Color.rgb(230, 230, 230));
        }
    }
}
