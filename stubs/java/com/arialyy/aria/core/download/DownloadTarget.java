// Stand-in for com.arialyy.aria.core.download.DownloadTarget of the Aria downloader core: the
// handle on one download address that load(url) gives.
package com.arialyy.aria.core.download;

import java.io.File;

public class DownloadTarget {

    private final DownloadEntity entity;

    DownloadTarget(DownloadEntity entity) {
        this.entity = entity;
    }

    public DownloadEntity getDownloadEntity() {
        return entity;
    }

    public int getPercent() {
        return entity.getPercent();
    }

    public int getTaskState() {
        return entity.state;
    }

    /** Forgets this address's record; the file stays, and a running download goes on. */
    public void removeRecord() {
        DownloadEngine.get().removeRecord(entity);
    }

    public DownloadTarget setFilePath(String filePath) {
        entity.downloadPath = filePath;
        entity.fileName = new File(filePath).getName();
        return this;
    }

    /** Starts downloading on a background thread, unless this address is already downloading. */
    public void start() {
        DownloadEngine.get().start(entity);
    }
}
