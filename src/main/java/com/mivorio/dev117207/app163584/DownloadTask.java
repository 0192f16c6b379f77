package com.mivorio.dev117207.app163584;

/** The transfer FileDownloader is running; a cancel sets the flag the copy loop checks. */
final class DownloadTask {
    final FileDownloader downloader;
    final String fromUri;
    volatile boolean cancelled;

    DownloadTask(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    void publishProgress(long bytes, long total) {
        downloader.broadcastProgress(fromUri, bytes, total);
    }
}
