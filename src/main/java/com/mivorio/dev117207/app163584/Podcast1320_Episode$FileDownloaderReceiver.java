/*
 * Shows file downloader broadcasts on a Podcast1320_Episode screen. Progress updates fill the
 * status text and a progress bar with a known maximum; cancellation and errors set the status and
 * hide the bar. An action is ignored unless its FROM_URI equals the episode's current file. Each
 * handled event ends by re-evaluating the download menu entries.
 */
package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast1320_Episode$FileDownloaderReceiver extends BroadcastReceiver {
 final Podcast1320_Episode episode;

 public Podcast1320_Episode$FileDownloaderReceiver(Podcast1320_Episode episode) {
  this.episode = episode;
 }

 @Override
 public void onReceive(Context context, Intent intent) {
  String action = intent.getAction();
  if ("com.mivorio.dev117207.app163584.FileDownloader.broadcast.PROGRESS".equals(action)) {
   String fromUri = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
   if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
    long progressBytes = intent.getLongExtra("com.mivorio.dev117207.app163584.extra.PROGRESS_BYTES", 0);
    long totalBytes = intent.getLongExtra("com.mivorio.dev117207.app163584.extra.TOTAL_BYTES", 0);
    // A total of 0 or less means the size is unknown. Only the bytes received so far are shown,
    // and the progress bar is left as it is.
    if (totalBytes > 0) {
     String formatProgress = TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
     episode.setStatusText(formatProgress);
     // ProgressBar takes int limits, so the long byte counts are passed through
     // TimeFormatter.toKilobytes. Max and progress then use the same unit.
     int progressKilobytes = TimeFormatter.toKilobytes(progressBytes);
     int totalKilobytes = TimeFormatter.toKilobytes(totalBytes);
     if (episode.downloadProgress == null) {
      episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
     }
     if (episode.downloadProgress != null) {
      episode.downloadProgress.setMax(totalKilobytes);
      episode.downloadProgress.setProgress(progressKilobytes);
      // The bar stays visible while progress is below the total and is hidden once the two are
      // equal. The final PROGRESS broadcast of a download therefore removes it.
      episode.downloadProgress.setVisibility(progressKilobytes < totalKilobytes ? View.VISIBLE : View.GONE);
     }
    } else {
     episode.setStatusText(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
    }
    episode.updateDownloadMenuItems();
   }
  } else if ("com.mivorio.dev117207.app163584.FileDownloader.broadcast.CANCELLED".equals(action)) {
   String fromUri = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
   if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
    episode.updateStatus(ItemStatus.CANCELLED);
    if (episode.downloadProgress == null) {
     episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
    }
    if (episode.downloadProgress != null) {
     episode.downloadProgress.setVisibility(View.GONE);
    }
    episode.updateDownloadMenuItems();
   }
  } else if ("com.mivorio.dev117207.app163584.FileDownloader.broadcast.ERROR".equals(action)) {
   String fromUri = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
   if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
    String errorMessage = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.ERROR_MESSAGE");
    // A null or empty message falls back to the generic ERROR status label.
    if (errorMessage == null || errorMessage.length() <= 0) {
     episode.updateStatus(ItemStatus.ERROR);
    } else {
     episode.setStatusText(context.getString(R.string.error_message, errorMessage));
    }
    if (episode.downloadProgress == null) {
     episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
    }
    if (episode.downloadProgress != null) {
     episode.downloadProgress.setVisibility(View.GONE);
    }
    episode.updateDownloadMenuItems();
   }
  }
 }
}
