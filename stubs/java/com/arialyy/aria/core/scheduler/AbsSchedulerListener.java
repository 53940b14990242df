// Stand-in for com.arialyy.aria.core.scheduler.AbsSchedulerListener of the Aria downloader core:
// the base of the listener proxies that Aria's annotation processor generates (the tree holds
// DownloadService$$DownloadListenerProxy). The core creates one per registered object, hands it
// the object through setListener and calls it on the main thread as a task moves on.
package com.arialyy.aria.core.scheduler;

import com.arialyy.aria.core.inf.AbsNormalEntity;

public abstract class AbsSchedulerListener<TASK, ENTITY extends AbsNormalEntity> {

    public void onTaskStart(TASK task) {
    }

    public void onNoSupportBreakPoint(TASK task) {
    }

    public void onTaskRunning(TASK task) {
    }

    /**
     * This stub's engine never calls onTaskStop or onTaskCancel, since its downloads cannot be
     * stopped or cancelled.
     */
    public void onTaskStop(TASK task) {
    }

    public void onTaskCancel(TASK task) {
    }

    public void onTaskFail(TASK task, Exception e) {
    }

    public void onTaskComplete(TASK task) {
    }

    public abstract void setListener(Object obj);
}
