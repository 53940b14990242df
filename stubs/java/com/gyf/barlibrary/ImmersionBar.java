// Stand-in for com.gyf.barlibrary.ImmersionBar of the unserved ImmersionBar library: collects the
// status-bar settings of one activity and applies what it can to its window on init(): a
// transparent status bar drawn over the content, dark or light status-bar icons, the soft-input
// mode, and the status bar's height as padding of a title bar or as height of a spacer view.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ImmersionBar {

    /** Settings saved by addTag, by tag. */
    private static final Map<String, ImmersionBar> TAGGED = new HashMap<>();
    /** Title bars already padded, so a second init does not pad them twice. */
    private static final Set<View> PADDED_TITLE_BARS =
            Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private Activity activity;
    private int keyboardMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    private boolean keyboardEnable;
    private boolean darkFont;
    private float statusBarAlpha;
    private View statusBarView;
    private View titleBar;
    private BarHide barHide = BarHide.FLAG_SHOW_BAR;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar keyboardMode(int softInputMode) {
        keyboardMode = softInputMode;
        return this;
    }

    /** When enabled, the window resizes for the soft keyboard, whatever the keyboard mode. */
    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    public ImmersionBar statusBarView(View view) {
        statusBarView = view;
        return this;
    }

    /**
     * Dark icons on a light status bar. The alpha darkens the bar where the system cannot show
     * dark icons.
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float alpha) {
        darkFont = isDarkFont;
        statusBarAlpha = alpha;
        return this;
    }

    public ImmersionBar titleBar(int viewId) {
        titleBar = activity.findViewById(viewId);
        return this;
    }

    public ImmersionBar addTag(String tag) {
        TAGGED.put(tag, this);
        return this;
    }

    public ImmersionBar hideBar(BarHide hide) {
        barHide = hide;
        return this;
    }

    public void init() {
        Window window = activity == null ? null : activity.getWindow();
        if (window == null) {
            return;
        }
        window.setSoftInputMode(keyboardEnable
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : keyboardMode);
        // Below Lollipop only the soft-input mode is applied. ImmersionBar also makes the status
        // bar translucent on KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Dark icons come only from the platform flag on Marshmallow and later. ImmersionBar also
        // uses vendor ROM calls on some older systems.
        boolean darkIcons = darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (barHide == BarHide.FLAG_SHOW_BAR) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.getDecorView().setSystemUiVisibility(flags);
        int shade = darkFont && !darkIcons ? Math.round(statusBarAlpha * 255) : 0;
        window.setStatusBarColor(Color.argb(shade, 0, 0, 0));

        int height = statusBarHeight();
        if (statusBarView != null) {
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            if (params != null) {
                params.height = height;
                statusBarView.setLayoutParams(params);
            }
        }
        if (titleBar != null && PADDED_TITLE_BARS.add(titleBar)) {
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
            ViewGroup.LayoutParams params = titleBar.getLayoutParams();
            if (params != null && params.height > 0) {
                params.height += height;
                titleBar.setLayoutParams(params);
            }
        }
    }

    /** Releases the activity; the window keeps what init applied. */
    public void destroy() {
        for (Iterator<ImmersionBar> saved = TAGGED.values().iterator(); saved.hasNext(); ) {
            if (saved.next().activity == activity) {
                saved.remove();
            }
        }
        activity = null;
        statusBarView = null;
        titleBar = null;
    }

    private int statusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
