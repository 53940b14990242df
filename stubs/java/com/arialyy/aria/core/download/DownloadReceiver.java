// Stand-in for com.arialyy.aria.core.download.DownloadReceiver of the Aria downloader core: what
// Aria.download(obj) gives, to register obj for events and to load a download address.
package com.arialyy.aria.core.download;

public class DownloadReceiver {

    private final Object obj;

    public DownloadReceiver(Object obj) {
        this.obj = obj;
    }

    /** obj's events go to the proxy generated for its class, OuterClass$$DownloadListenerProxy. */
    public void register() {
        DownloadEngine.get().register(obj);
    }

    public void unRegister() {
        DownloadEngine.get().unRegister(obj);
    }

    public DownloadTarget load(String url) {
        return new DownloadTarget(DownloadEngine.get().record(url));
    }
}
