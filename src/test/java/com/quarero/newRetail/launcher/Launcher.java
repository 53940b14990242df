/*
 * Runs the AppSession tests once under JUnit, with Robolectric's preinstrumented jars switched off
 * before the runner starts. It prints each failure's stack trace to standard error and exits with
 * status 0 only when every test passed.
 */
package com.quarero.newRetail.launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app on Robolectric, its host here: AppSession runs the app and reads commands from
 * standard input. -Dads=false starts the backend stand-in without its power-on advertisement.
 */
public class Launcher {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
