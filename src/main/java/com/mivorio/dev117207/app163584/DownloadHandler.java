package com.mivorio.dev117207.app163584;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** Hands a download link of the web page to whatever app views it. */
final class DownloadHandler implements DownloadListener {
    private final Facebook15965 activity;

    DownloadHandler(Facebook15965 activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        IntentHelper.start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
