/*
 * Downloads the app's update APK in the background with Aria and hands it to the installer once
 * its signature matches the running app's. onCreate registers for Aria events, clears any saved
 * task record for DOWNLOAD_URL and fixes the file name from the target version. onStartCommand
 * either installs an already-verified file or starts the download to that name in the download
 * cache. Aria's callbacks then log state, push progress into DownloadNotification, and on
 * completion verify, flag and install or delete the file. The saved download flag links runs: it
 * is set only after a verified completion and cleared after a failed check.
 */
package com.quarero.newRetail.network.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTarget;
import com.arialyy.aria.core.download.DownloadTask;
import com.quarero.app.common.utils.AppUtils;
import com.quarero.app.common.utils.FileUtils;
import com.quarero.newRetail.utils.CacheUtils;
import com.quarero.newRetail.utils.SPVersion;

import java.io.File;
import java.util.Arrays;

import timber.log.Timber;

/**
 * @description APK下载
 */
public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();
    /** Where the APK downloads from: a setting, which a host points at its own file server. */
    public static String DOWNLOAD_URL = "https://appstore.example/files/latest.apk";
    private DownloadNotification mNotify;
    private String apkName;

    /**
     * Starting the service again while it runs skips onCreate and goes straight to onStartCommand,
     * which re-checks for a finished file before downloading.
     */
    public static void startDownload(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotify = new DownloadNotification(getApplicationContext());
        // Registration must come before any task starts so the annotated callbacks below receive
        // its events; onDestroy undoes it.
        Aria.download(this).register();
        DownloadTarget downloadTarget = Aria.download(this).load(DOWNLOAD_URL);
        Timber.tag("版本更新 onCreate").w("path：%s; 任务进度：%s", downloadTarget.getDownloadEntity().getDownloadPath(), downloadTarget.getPercent());
        downloadTarget.removeRecord();

        // Built here because onStartCommand, which Android calls after onCreate, uses it in both
        // the reuse check and the download path; a new target version gives a new name, so an
        // older file is not reused.
        apkName = "jacSuper_v" + SPVersion.getTargetVersionName() + ".apk";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadTarget target = Aria.download(this).load(DOWNLOAD_URL);
        Timber.tag("版本更新 onStartCommand").w("任务状态：%s; 任务进度：%s", target.getTaskState(), target.getPercent());
        boolean downApkFlag = SPVersion.getDownApkFlag();
        // A file is reused only if the flag says an earlier completion passed verification, the
        // file is still there and its signature still matches; otherwise control falls through and
        // downloads again to the same path.
        if (downApkFlag) {
            String downApkPath = CacheUtils.getDownloadCache() + File.separator + apkName;
            boolean fileExists = FileUtils.isFileExists(downApkPath);
            if (fileExists && isSignedLikeThisApp(downApkPath)) {
                Timber.tag(TAG).w("%s，已下载完成，开始安装", target.getDownloadEntity().getFileName());
                AppUtils.installApp(downApkPath, getApplicationInfo().packageName + ".fileProvider");
                return super.onStartCommand(intent, flags, startId);
            }
        }

        Aria.download(this)
                .load(DOWNLOAD_URL)
                .setFilePath(CacheUtils.getDownloadCache() + File.separator + apkName)
                .start();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops Aria delivering task events to this service once it is destroyed.
        Aria.download(this).unRegister();
    }

    @Download.onNoSupportBreakPoint
    public void onNoSupportBreakPoint(DownloadTask task) {
        Timber.tag(TAG).w("该下载链接不支持断点");
    }

    @Download.onTaskStart
    public void onTaskStart(DownloadTask task) {
        Timber.tag(TAG).w("%s，开始下载", task.getDownloadEntity().getFileName());
    }

    @Download.onTaskStop
    public void onTaskStop(DownloadTask task) {
        Timber.tag(TAG).w("%s，停止下载", task.getDownloadEntity().getFileName());
    }

    @Download.onTaskCancel
    public void onTaskCancel(DownloadTask task) {
        Timber.tag(TAG).w("%s，取消下载", task.getDownloadEntity().getFileName());
    }

    @Download.onTaskFail
    public void onTaskFail(DownloadTask task) {
        Timber.tag(TAG).w("%s，下载失败", task.getDownloadEntity().getFileName());
    }

    @Download.onTaskComplete
    public void onTaskComplete(DownloadTask task) {
        Timber.tag(TAG).w("%s，下载完成，开始安装", task.getDownloadEntity().getFileName());
        // Marks the bar complete before verification, so the text reads as finished even if the
        // check below then deletes the file.
        mNotify.upload(100);
        if (!isSignedLikeThisApp(task.getDownloadPath())) {
            Timber.tag(TAG).w("%s，签名校验失败", task.getDownloadEntity().getFileName());
            SPVersion.saveDownApkFlag(false);
            new File(task.getDownloadPath()).delete();
            return;
        }
        SPVersion.saveDownApkFlag(true);
        AppUtils.installApp(task.getDownloadPath(), getApplicationInfo().packageName + ".fileProvider");
    }

    /**
     * Reads the signatures from the APK file and from the installed package and requires them to
     * be equal in count and order; an unreadable archive, one with no signatures, or a missing own
     * package all give false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Download.onTaskRunning
    public void onTaskRunning(DownloadTask task) {
        // The result goes to the notification on every running event; the notification treats only
        // exactly 100 as finished.
        long len = task.getFileSize();
        // Multiplies before dividing so integer division does not truncate early. For example, 512
        // of 2048 bytes gives 25. An unknown size (0) keeps the task's own percentage.
        int p = len > 0 ? (int) (task.getCurrentProgress() * 100 / len) : task.getPercent();
        Timber.tag(TAG).w("%s，下载进度：getPercent：%s -- Progress：%s", task.getDownloadEntity().getFileName(), task.getPercent(), p);
        mNotify.upload(p);
    }
}
