/*
 * Forwards Aria download-task events to a DownloadService, optionally filtered per event by task
 * key. Each override looks up the set of keys recorded for its own event name. With no set, the
 * event always reaches the service; with a set, only tasks whose key is in it do. setListener must
 * be called before any event arrives, since every forwarding path dereferences obj.
 */
package com.quarero.newRetail.network.download;

import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.inf.AbsNormalEntity;
import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class DownloadService$$DownloadListenerProxy extends AbsSchedulerListener<DownloadTask, AbsNormalEntity> {
    private DownloadService obj;

    /**
     * Maps an event method name, such as "onTaskComplete", to the task keys allowed to receive it;
     * an event name absent from the map means no filtering for that event.
     */
    private Map<String, Set<String>> keyMapping = new HashMap<>();

    @Override public void onTaskCancel(DownloadTask task) {
        Set<String> keys = keyMapping.get("onTaskCancel");
        if (keys != null) {
            if (keys.contains(task.getKey())) {
                obj.onTaskCancel(task);
            }
        } else {
            obj.onTaskCancel(task);
        }
    }

    @Override public void onTaskStart(DownloadTask task) {
        Set<String> keys = keyMapping.get("onTaskStart");
        if (keys != null) {
            if (keys.contains(task.getKey())) {
                obj.onTaskStart(task);
            }
        } else {
            obj.onTaskStart(task);
        }
    }

    @Override public void onNoSupportBreakPoint(DownloadTask task) {
        Set<String> keys = keyMapping.get("onNoSupportBreakPoint");
        if (keys != null) {
            if (keys.contains(task.getKey())) {
                obj.onNoSupportBreakPoint(task);
            }
        } else {
            obj.onNoSupportBreakPoint(task);
        }
    }

    @Override public void onTaskRunning(DownloadTask task) {
        Set<String> keys = keyMapping.get("onTaskRunning");
        if (keys != null) {
            if (keys.contains(task.getKey())) {
                obj.onTaskRunning(task);
            }
        } else {
            obj.onTaskRunning(task);
        }
    }

    @Override public void onTaskStop(DownloadTask task) {
        Set<String> keys = keyMapping.get("onTaskStop");
        if (keys != null) {
            if (keys.contains(task.getKey())) {
                obj.onTaskStop(task);
            }
        } else {
            obj.onTaskStop(task);
        }
    }

    /**
     * The exception is not passed on, because the service's failure handler takes only the task.
     */
    @Override public void onTaskFail(DownloadTask task,
        Exception e) {
        Set<String> keys = keyMapping.get("onTaskFail");
        if (keys != null) {
            if (keys.contains(task.getKey())) {
                obj.onTaskFail(task);
            }
        } else {
            obj.onTaskFail(task);
        }
    }

    @Override public void onTaskComplete(DownloadTask task) {
        Set<String> keys = keyMapping.get("onTaskComplete");
        if (keys != null) {
            if (keys.contains(task.getKey())) {
                obj.onTaskComplete(task);
            }
        } else {
            obj.onTaskComplete(task);
        }
    }

    /**
     * Casts unconditionally, so passing anything other than a DownloadService throws
     * ClassCastException here.
     */
    @Override public void setListener(Object obj) {
        this.obj = (DownloadService) obj;
    }
}
