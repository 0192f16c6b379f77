package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast1320_Episode$FileDownloaderReceiver extends BroadcastReceiver {
 final Podcast1320_Episode episode;

 public Podcast1320_Episode$FileDownloaderReceiver(Podcast1320_Episode podcast1320_Episode) {
  episode = podcast1320_Episode;
 }

 @Override
 public void onReceive(Context context, Intent intent) {
  String action = intent.getAction();
  if ("com.mivorio.dev117207.app163584.FileDownloader.broadcast.PROGRESS".equals(action)) {
   action = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
   if (action != null && action.length() > 0 && action.equals(episode.getCurrentFile())) {
    long longExtra = intent.getLongExtra("com.mivorio.dev117207.app163584.extra.PROGRESS_BYTES", 0);
    long longExtra2 = intent.getLongExtra("com.mivorio.dev117207.app163584.extra.TOTAL_BYTES", 0);
    if (longExtra2 > 0) {
     String formatProgress = TimeFormatter.formatProgress(context, longExtra, longExtra2, context.getString(R.string.downloading_x_of_y_bytesize));
     episode.setStatusText(formatProgress);
     int kilobytes = TimeFormatter.toKilobytes(longExtra);
     int kilobytes2 = TimeFormatter.toKilobytes(longExtra2);
     if (episode.downloadProgress == null) {
      episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
     }
     int i;
     if (episode.downloadProgress != null) {
      episode.downloadProgress.setMax(kilobytes2);
      episode.downloadProgress.setProgress(kilobytes);
      View view = episode.downloadProgress;
      if (kilobytes < kilobytes2) {
       i = 0;
      } else {
       i = 8;
      }
      view.setVisibility(i);
     }
    } else {
     episode.setStatusText(TimeFormatter.formatBytes(context, longExtra, context.getString(R.string.downloading_x_bytesize)));
    }
    episode.updateDownloadMenuItems();
   }
  } else if ("com.mivorio.dev117207.app163584.FileDownloader.broadcast.CANCELLED".equals(action)) {
   action = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
   if (action != null && action.length() > 0 && action.equals(episode.getCurrentFile())) {
    episode.updateStatus(ItemStatus.CANCELLED);
    if (episode.downloadProgress == null) {
     episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
    }
    if (episode.downloadProgress != null) {
     episode.downloadProgress.setVisibility(8);
    }
    episode.updateDownloadMenuItems();
   }
  } else if ("com.mivorio.dev117207.app163584.FileDownloader.broadcast.ERROR".equals(action)) {
   action = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
   if (action != null && action.length() > 0 && action.equals(episode.getCurrentFile())) {
    String stringExtra = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.ERROR_MESSAGE");
    if (stringExtra == null || stringExtra.length() <= 0) {
     episode.updateStatus(ItemStatus.ERROR);
    } else {
     episode.setStatusText(context.getString(R.string.error_message, new Object[] { stringExtra }));
    }
    if (episode.downloadProgress == null) {
     episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
    }
    if (episode.downloadProgress != null) {
     episode.downloadProgress.setVisibility(8);
    }
    episode.updateDownloadMenuItems();
   }
  }
 }
}
