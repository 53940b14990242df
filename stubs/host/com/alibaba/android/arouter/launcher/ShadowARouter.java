package com.alibaba.android.arouter.launcher;

import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.shadow.api.Shadow.directlyOn;

/**
 * Host stand-in for the process that ARouter lives in: a device starts it once per app process,
 * while this host runs many apps (tests) in one JVM. Each app's start starts ARouter again, so it
 * routes with that app's context.
 */
@Implements(ARouter.class)
public class ShadowARouter {
    /**
     * Clears both hasInit flags so each init reruns ARouter's setup, while the real ARouter
     * ignores init once it has initialized.
     */
    @Implementation
    protected static void init(Application application) {
        ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
        ReflectionHelpers.setStaticField(_ARouter.class, "hasInit", false);
        directlyOn(ARouter.class, "init", ReflectionHelpers.ClassParameter.from(Application.class, application));
    }
}
