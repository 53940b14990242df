/*
 * Keeps a static reference to the running Application so that code without a Context can reach
 * one.
 */
package com.quarero.app.common;

import android.app.Application;

/**
 * The application base: keeps the one application object for code without a Context at hand.
 */
public class BaseApp extends Application {
    private static BaseApp instance;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance returns null before the application object's onCreate has
        // run.
        instance = this;
    }
}
