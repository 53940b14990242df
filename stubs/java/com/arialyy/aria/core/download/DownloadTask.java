// Stand-in for com.arialyy.aria.core.download.DownloadTask of the Aria downloader core: the running
// download of one record, as its listeners see it.
package com.arialyy.aria.core.download;

public class DownloadTask {

    private final DownloadEntity entity;

    DownloadTask(DownloadEntity entity) {
        this.entity = entity;
    }

    /** The task's key: its download address. */
    public String getKey() {
        return entity.url;
    }

    public DownloadEntity getDownloadEntity() {
        return entity;
    }

    public String getDownloadPath() {
        return entity.downloadPath;
    }

    /** The file's size in bytes, 0 while the server has not said it. */
    public long getFileSize() {
        return entity.fileSize;
    }

    public long getCurrentProgress() {
        return entity.currentProgress;
    }

    public int getPercent() {
        return entity.getPercent();
    }
}
