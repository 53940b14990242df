/*
 * Sets up the application at start-up. attachBaseContext installs MultiDex first, so classes in
 * secondary dex files can be loaded by the time onCreate runs. After the base class, onCreate
 * starts crash reporting, configures the global WebView resource cache, picks the request host,
 * plants a file logging tree, starts ARouter and registers its route groups, and finally
 * initializes Aria, in that order.
 */
package com.quarero.newRetail.application;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.arialyy.aria.core.Aria;
import com.tencent.bugly.crashreport.CrashReport;
import com.quarero.app.common.BaseApp;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.utils.FileLoggingTree;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

import timber.log.Timber;

public class TimaApplication extends BaseApp {

    @Override
    public void onCreate() {
        super.onCreate();
        // The last argument turns on Bugly's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID",
                true); // 初始化Bugly

        /**
         * APP缓存初始化
         */
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this); // 缓存初始化
        // 1024 * 1024 * 100 is 104,857,600 bytes. Both cache folders sit under the app's cache
        // directory, which the system may clear when storage runs low.
        builder.setCachePath(new File(getCacheDir(), "cache_path_name")) // 缓存目录
                .setDynamicCachePath(new File(getCacheDir(), "dynamic_webview_cache")) // 动态缓存目录
                .setCacheSize(1024 * 1024 * 100) // 最大缓存容量100M
                .setConnectTimeoutSecond(20) // 连接超时时间
                .setReadTimeoutSecond(20) // 读取超时时间
                .setCacheType(CacheType.NORMAL);// 缓存类型
        // 添加缓存类型
        CacheExtensionConfig config = new CacheExtensionConfig();
        config.addExtension("json")
                .addExtension("html")
                .addExtension("htm")
                .addExtension("js")
                .addExtension("ico")
                .addExtension("css")
                .addExtension("png")
                .addExtension("jpg")
                .addExtension("jpeg")
                .addExtension("gif")
                .addExtension("bmp")
                .addExtension("ttf")
                .addExtension("woff")
                .addExtension("svg")
                .addExtension("xml")
                .addExtension("swf")
                .addExtension("txt")
                .addExtension("text");
        // The extension config is attached before init, so the global instance is built with this
        // list.
        builder.setCacheExtensionConfig(config);
        WebViewCacheInterceptorInst.getInstance().init(builder); // 全局初始化缓存


        intHttpHostCurrentGlobal();
        Timber.plant(new FileLoggingTree());
        //初始化路由
        ARouter.init(this);
        // Runs after ARouter.init, so getInstance refers to an initialized router when the groups
        // are added.
        addRouteTables();
        Aria.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * 按当前环境初始化全局请求域名
     */
    private void intHttpHostCurrentGlobal() {
        // The host is filled only when it is empty, so a value set earlier is kept. The switch
        // subject is the fixed string "uat", so only that case runs and sets the https host;
        // choosing another environment means changing that literal.
        if (TextUtils.isEmpty(ConstantHttp.HTTP_HOST_CURRENT_GLOBAL)) {
            switch ("uat") {
                case "dev":
                    ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = "http://test.carapp.example";
                    break;
                case "test":
                    ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = "http://test.carapp.example";
                    break;
                case "uat":
                    ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = "https://app.carapp.example";
                    break;
                case "pro":
                    ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = "https://app.carapp.example";
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * The route tables ARouter's compiler generates are found by its build plugin on a device;
     * with no plugin here, each generated group is added through ARouter's own API.
     */
    private static void addRouteTables() {
        // loadInto fills the map from group name to group class. Each class is created through its
        // no-argument constructor and passed to ARouter; a group that cannot be created is logged
        // and skipped, so the remaining groups still register.
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$app().loadInto(groups);
        for (Class<? extends IRouteGroup> group : groups.values()) {
            try {
                ARouter.getInstance().addRouteGroup(group.newInstance());
            } catch (ReflectiveOperationException e) {
                Timber.e(e, "route group %s", group);
            }
        }
    }
}
