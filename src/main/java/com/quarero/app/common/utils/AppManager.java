/*
 * A process-wide singleton that keeps Activities in a Stack. addActivity pushes a screen, the last
 * one pushed is current, and the finish methods remove entries and call finish. Only Activities
 * that were added are ever finished here.
 */
package com.quarero.app.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.Stack;

/**
 * The app's open screens, the newest on top.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    /**
     * Held strongly, so an entry stays until finishActivity removes it.
     */
    private final Stack<Activity> activities = new Stack<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        // Appends to the end, so the newest screen is lastElement.
        activities.add(activity);
    }

    public Activity currentActivity() {
        // null when nothing has been added.
        return activities.isEmpty() ? null : activities.lastElement();
    }

    /** Removes the screen and finishes it if it is still running. */
    public void finishActivity(Activity activity) {
        // finish runs only when the Activity was in the stack and is not already finishing, so a
        // second call does nothing.
        if (activity != null && activities.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishActivity(Class<?> cls) {
        // Iterates over a copy, because finishActivity removes from the stack during the loop.
        for (Activity activity : activities.toArray(new Activity[0])) {
            // The class must match exactly, so subclasses are not finished.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /** Finishes every screen but the newest. */
    public void finishOtherAllActivity() {
        Activity current = currentActivity();
        for (Activity activity : activities.toArray(new Activity[0])) {
            if (activity != current) {
                finishActivity(activity);
            }
        }
    }

    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at the top of the first running task; if that gives nothing, falls back to the
        // stack's current Activity.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            Activity current = INSTANCE.currentActivity();
            return current != null && current.getClass().getName().equals(className);
        }
        // className must be the fully qualified name to match.
        return className.equals(tasks.get(0).topActivity.getClassName());
    }
}
