/*
 * Reacts to audio cache broadcasts for one Podcast1320_Episode screen and keeps its status line,
 * download progress bar and download menu entries in step with the cache. Each action is matched
 * by name and then filtered, so only events for the episode's current file reach the screen; for
 * LOADED the filter is the episode's own cache file. A finished download either starts playback
 * through the episode or marks the file downloaded. Both paths write the new state back into the
 * cache service, along with the player position when one is known.
 */
package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast1320_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The screen this receiver updates. Its fields and helpers are read and written directly, and
     * the episode unregisters this receiver in onStop.
     */
    final Podcast1320_Episode episode;

    public Podcast1320_Episode$AudioCacheServiceReceiver(Podcast1320_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String file;
        String action = intent.getAction();
        if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FILENAME");
            // LOADED carries a cache file name, not a track URI. Only the name the episode saves
            // in onStop counts; after it loads, the status, the menus and the saved seek position
            // are read again for the current file.
            if (filename != null && filename.equals("Podcast1320_cache.dat")) {
                episode.updateDownloadMenuItems();
                episode.refreshStatus(episode.getCurrentFile());
                episode.restoreProgress(episode.getCurrentFile());
            }
        } else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            file = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
            // Empty strings are rejected as well as null. getCurrentFile returns an empty string
            // when no valid track is shown, so an empty URI would otherwise match.
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev117207.app163584.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            file = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                // The progress bar is looked up once and kept on the episode. If the layout has
                // none, the hide step is skipped.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadMenuItems();
                // AUTOPLAY defaults to false. A download without this extra only marks the file
                // DOWNLOADED and does not start playback.
                if (intent.getBooleanExtra("com.mivorio.dev117207.app163584.extra.AUTOPLAY", false)) {
                    Intent playIntent = new Intent("com.mivorio.dev117207.app163584.audio.action.PLAY", null, episode, AudioService.class);
                    episode.updateStatus(ItemStatus.PLAYING);
                    if (!(episode.audioCacheService == null || episode.playlist == null)) {
                        // The position is -1 when no audio service is bound, and then only the
                        // state is stored, so the position saved earlier stays. Example: a service
                        // at 42000 stores 42000 with PLAYING; with no service, PLAYING is stored
                        // alone.
                        int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
                        if (position != -1) {
                            episode.audioCacheService.putIntWithState(file, position, ItemStatus.PLAYING);
                        } else {
                            episode.audioCacheService.putState(file, ItemStatus.PLAYING);
                        }
                    }
                    playIntent.putExtra("com.mivorio.dev117207.app163584.extra.TRACK_INDEX", episode.trackIndex);
                    // Player type 2 is the value the episode sends with every request. It is also
                    // the only type its audio receiver accepts in state changes, so the broadcasts
                    // this playback produces come back to this screen.
                    playIntent.putExtra("com.mivorio.dev117207.app163584.extra.PLAYER_TYPE", 2);
                    episode.startAudioService(playIntent);
                } else {
                    episode.updateStatus(ItemStatus.DOWNLOADED);
                    if (!(episode.audioCacheService == null || episode.playlist == null)) {
                        int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
                        if (position != -1) {
                            episode.audioCacheService.putIntWithState(file, position, ItemStatus.DOWNLOADED);
                        } else {
                            episode.audioCacheService.putState(file, ItemStatus.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.CANCELLED".equals(action)) {
            file = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                episode.updateStatus(ItemStatus.CANCELLED);
                episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.ERROR".equals(action)) {
            // ERROR and STATUS_CHANGE carry the file in the FILE extra, not in FROM_URI like the
            // other cache actions.
            file = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FILE");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.ERROR_MESSAGE");
                // A non-empty error message is formatted into the error string. Otherwise the
                // generic ERROR status label is shown.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                } else {
                    episode.updateStatus(ItemStatus.ERROR);
                }
                episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.DELETED".equals(action)) {
            file = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    // A ClearStatusTask built from this receiver runs 4.5 seconds later on the
                    // episode's handler. The toast below is shown in either case.
                    episode.handler.postDelayed(new ClearStatusTask(this), 4500);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            file = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FILE");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                String status = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.STATUS");
                if (status != null) {
                    // STATUS must be the exact name of an ItemStatus constant; Enum.valueOf throws
                    // for any other string.
                    episode.updateStatus(ItemStatus.valueOf(status));
                    episode.updateDownloadMenuItems();
                }
            }
        }
    }
}
