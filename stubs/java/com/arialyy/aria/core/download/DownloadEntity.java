// Stand-in for com.arialyy.aria.core.download.DownloadEntity of the Aria downloader core: the
// record of one download address (kept in memory for the life of the process).
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.inf.AbsNormalEntity;

public class DownloadEntity extends AbsNormalEntity {

    public static final int STATE_OTHER = -1;
    public static final int STATE_FAIL = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_WAIT = 3;
    public static final int STATE_RUNNING = 4;

    final String url;
    volatile String downloadPath;
    volatile String fileName;
    volatile long fileSize;
    volatile long currentProgress;
    volatile int state = STATE_OTHER;

    DownloadEntity(String url) {
        this.url = url;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getFileName() {
        return fileName;
    }

    int getPercent() {
        return fileSize > 0 ? (int) (currentProgress * 100 / fileSize) : 0;
    }
}
