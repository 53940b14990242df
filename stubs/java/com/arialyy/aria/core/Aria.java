// Stand-in for com.arialyy.aria.core.Aria of the Aria downloader core, whose served build has
// another API than the one called here. The entry point: download(obj) gives the download
// receiver of a listener object (a service, say) whose events its generated proxy hands on.
package com.arialyy.aria.core;

import android.content.Context;

import com.arialyy.aria.core.download.DownloadReceiver;

public class Aria {

    /** Nothing to set up: the records live in memory and downloads go through OkHttp. */
    public static void init(Context context) {
    }

    public static DownloadReceiver download(Object obj) {
        return new DownloadReceiver(obj);
    }
}
