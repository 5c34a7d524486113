/*
 * Links one running download to its downloader: progress goes out as broadcasts for fromUri, and
 * setting stopped from another thread ends the copy loop.
 */
package com.mivorio.dev331365.app440174;

public class DownloadTask {

    final FileDownloader downloader;
    final String fromUri;
    volatile boolean stopped;

    public DownloadTask(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    void onProgress(long progressBytes, long totalBytes) {
        downloader.sendProgressBroadcast(fromUri, progressBytes, totalBytes);
    }
}
