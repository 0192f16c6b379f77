package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast1320_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast1320_Episode episode;

    public Podcast1320_Episode$AudioCacheServiceReceiver(Podcast1320_Episode podcast1320_Episode) {
        episode = podcast1320_Episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String str;
        String action = intent.getAction();
        if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.LOADED".equals(action)) {
            String stringExtra = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FILENAME");
            if (stringExtra != null && stringExtra.equals("Podcast1320_cache.dat")) {
                episode.updateDownloadMenuItems();
                episode.refreshStatus(episode.getCurrentFile());
                episode.restoreProgress(episode.getCurrentFile());
            }
        } else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            str = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
            if (str != null && str.length() > 0 && str.equals(episode.getCurrentFile())) {
                episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev117207.app163584.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            str = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
            if (str != null && str.length() > 0 && str.equals(episode.getCurrentFile())) {
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(8);
                }
                episode.updateDownloadMenuItems();
                if (intent.getBooleanExtra("com.mivorio.dev117207.app163584.extra.AUTOPLAY", false)) {
                    Intent playIntent = new Intent("com.mivorio.dev117207.app163584.audio.action.PLAY", null, episode, AudioService.class);
                    episode.updateStatus(ItemStatus.PLAYING);
                    if (!(episode.audioCacheService == null || episode.playlist == null)) {
                        int i = episode.audioService != null ? episode.audioService.getPosition() : -1;
                        if (i != -1) {
                            episode.audioCacheService.putIntWithState(str, i, ItemStatus.PLAYING);
                        } else {
                            episode.audioCacheService.putState(str, ItemStatus.PLAYING);
                        }
                    }
                    playIntent.putExtra("com.mivorio.dev117207.app163584.extra.TRACK_INDEX", episode.trackIndex);
                    playIntent.putExtra("com.mivorio.dev117207.app163584.extra.PLAYER_TYPE", 2);
                    episode.startAudioService(playIntent);
                } else {
                    episode.updateStatus(ItemStatus.DOWNLOADED);
                    if (!(episode.audioCacheService == null || episode.playlist == null)) {
                        int i = episode.audioService != null ? episode.audioService.getPosition() : -1;
                        if (i != -1) {
                            episode.audioCacheService.putIntWithState(str, i, ItemStatus.DOWNLOADED);
                        } else {
                            episode.audioCacheService.putState(str, ItemStatus.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.CANCELLED".equals(action)) {
            str = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
            if (str != null && str.length() > 0 && str.equals(episode.getCurrentFile())) {
                episode.updateStatus(ItemStatus.CANCELLED);
                episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.ERROR".equals(action)) {
            str = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FILE");
            if (str != null && str.length() > 0 && str.equals(episode.getCurrentFile())) {
                String stringExtra2 = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.ERROR_MESSAGE");
                if (stringExtra2 != null && stringExtra2.length() > 0) {
                    String string = context.getString(R.string.error_message, stringExtra2);
                    episode.setStatusText(string);
                } else {
                    episode.updateStatus(ItemStatus.ERROR);
                }
                episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.DELETED".equals(action)) {
            str = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
            if (str != null && str.length() > 0 && str.equals(episode.getCurrentFile())) {
                String string = context.getString(R.string.status_deleted);
                episode.setStatusText(string);
                if (episode.handler != null) {
                    episode.handler.postDelayed(new ClearStatusTask(this), 4500);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), 1).show();
            }
        } else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            str = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FILE");
            if (str != null && str.length() > 0 && str.equals(episode.getCurrentFile())) {
                String stringExtra = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.STATUS");
                if (stringExtra != null) {
                    ItemStatus valueOf = ItemStatus.valueOf(stringExtra);
                    episode.updateStatus(valueOf);
                    episode.updateDownloadMenuItems();
                }
            }
        }
    }
}
