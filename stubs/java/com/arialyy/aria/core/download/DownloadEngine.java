// Part of the stand-in for the Aria downloader core: the records by address, the registered
// listener proxies, and the downloads themselves, each fetched through OkHttp on a background
// thread and reported to every registered proxy on the main thread.
package com.arialyy.aria.core.download;

import android.os.Handler;
import android.os.Looper;

import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class DownloadEngine {

    private static final DownloadEngine INSTANCE = new DownloadEngine();

    private final Map<String, DownloadEntity> records = new HashMap<>();
    private final Map<Object, AbsSchedulerListener<DownloadTask, ?>> proxies =
            new IdentityHashMap<>();
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "aria-download");
        thread.setDaemon(true);
        return thread;
    });

    static DownloadEngine get() {
        return INSTANCE;
    }

    synchronized DownloadEntity record(String url) {
        DownloadEntity entity = records.get(url);
        if (entity == null) {
            entity = new DownloadEntity(url);
            records.put(url, entity);
        }
        return entity;
    }

    synchronized void removeRecord(DownloadEntity entity) {
        if (records.get(entity.url) == entity) {
            records.remove(entity.url);
        }
    }

    @SuppressWarnings("unchecked")
    synchronized void register(Object obj) {
        String name = obj.getClass().getName() + "$$DownloadListenerProxy";
        try {
            Class<?> type = Class.forName(name, true, obj.getClass().getClassLoader());
            AbsSchedulerListener<DownloadTask, ?> proxy =
                    (AbsSchedulerListener<DownloadTask, ?>) type.getDeclaredConstructor().newInstance();
            proxy.setListener(obj);
            proxies.put(obj, proxy);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No download listener proxy " + name, e);
        }
    }

    synchronized void unRegister(Object obj) {
        proxies.remove(obj);
    }

    void start(DownloadEntity entity) {
        synchronized (entity) {
            if (entity.state == DownloadEntity.STATE_WAIT
                    || entity.state == DownloadEntity.STATE_RUNNING) {
                return;
            }
            entity.state = DownloadEntity.STATE_WAIT;
        }
        DownloadTask task = new DownloadTask(entity);
        threads.execute(() -> download(task));
    }

    /**
     * Every run starts at byte 0 and truncates the file, so unlike Aria nothing resumes from a
     * breakpoint, even when the server accepts ranges.
     */
    private void download(DownloadTask task) {
        DownloadEntity entity = task.getDownloadEntity();
        entity.currentProgress = 0;
        entity.fileSize = 0;
        Request request = new Request.Builder().url(entity.url).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + entity.url);
            }
            if (entity.downloadPath == null) {
                throw new IOException("No file path set for " + entity.url);
            }
            File file = new File(entity.downloadPath);
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            entity.fileSize = Math.max(body.contentLength(), 0);
            entity.state = DownloadEntity.STATE_RUNNING;
            post(task, Event.START, null);
            if (!"bytes".equalsIgnoreCase(response.header("Accept-Ranges"))) {
                post(task, Event.NO_BREAK_POINT, null);
            }
            int reported = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    entity.currentProgress += n;
                    if (entity.getPercent() != reported) {
                        reported = entity.getPercent();
                        post(task, Event.RUNNING, null);
                    }
                }
            }
            if (entity.fileSize == 0) {
                entity.fileSize = entity.currentProgress;
            }
            entity.state = DownloadEntity.STATE_COMPLETE;
            post(task, Event.COMPLETE, null);
        } catch (IOException e) {
            entity.state = DownloadEntity.STATE_FAIL;
            post(task, Event.FAIL, e);
        }
    }

    private enum Event { START, NO_BREAK_POINT, RUNNING, COMPLETE, FAIL }

    private void post(DownloadTask task, Event event, Exception error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<AbsSchedulerListener<DownloadTask, ?>> listeners;
            synchronized (this) {
                listeners = new ArrayList<>(proxies.values());
            }
            for (AbsSchedulerListener<DownloadTask, ?> listener : listeners) {
                switch (event) {
                    case START: listener.onTaskStart(task); break;
                    case NO_BREAK_POINT: listener.onNoSupportBreakPoint(task); break;
                    case RUNNING: listener.onTaskRunning(task); break;
                    case COMPLETE: listener.onTaskComplete(task); break;
                    default: listener.onTaskFail(task, error); break;
                }
            }
        });
    }
}
