/*
 * Turns player broadcasts into updates on one Podcast1320_Episode screen. A state change is
 * applied only when it comes from player type 2, for the playlist position the screen shows, and
 * for the same item; any other state change resets the seek bar and shows the play button.
 * Position changes move the seek bar and are saved to the cache. A track change makes the screen
 * show the new track.
 */
package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast1320_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast1320_Episode episode;

    public Podcast1320_Episode$AudioServiceReceiver(Podcast1320_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev117207.app163584.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev117207.app163584.extra.PLAYER_TYPE", 0);
            AudioItem audioItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev117207.app163584.extra.CURRENT_ITEM");
            // Every condition must hold: the playlist's current index must equal the shown track,
            // and the broadcast item must match the playlist's current item. A state change for
            // another track or another player falls through to the reset at the end of this
            // branch.
            if (playerType == 2 && episode.playlist != null && audioItem != null && episode.playlist.getCurrentIndex() == episode.trackIndex && AudioItem.sameItem(audioItem, episode.playlist.getCurrentItem())) {
                // stateName must be the exact name of a PlaybackState constant; Enum.valueOf
                // throws for any other value.
                PlaybackState state = PlaybackState.valueOf(stateName);
                episode.updatePlayButtons(state == PlaybackState.Playing);
                if (state == PlaybackState.Playing) {
                    episode.refreshPlaybackUi();
                    episode.startSpinner();
                    episode.updateStatus(episode.getStatusOr(episode.getCurrentFile(), ItemStatus.PLAYING));
                } else if (state == PlaybackState.Paused) {
                    episode.stopSpinner();
                    episode.updateStatus(ItemStatus.PAUSED);
                } else if (state == PlaybackState.Stopped) {
                    episode.resetSeekBar();
                    episode.startSpinner();
                    episode.updateStatus(episode.getStatusOr(episode.getCurrentFile(), ItemStatus.STOPPED));
                } else if (state == PlaybackState.Preparing) {
                    episode.startSpinner();
                    if (episode.playlist != null) {
                        AudioItem item = episode.playlist.getItem(episode.trackIndex);
                        // The buffering text is shown only for a downloadable item that the cache
                        // service does not report ready, or when no cache service is bound.
                        if (item != null && item.isDownloadable() && (episode.audioCacheService == null || !episode.audioCacheService.isStateReady(item.getUri()))) {
                            episode.setStatusText(episode.getString(R.string.buffering));
                        }
                    }
                }
                // Only the Playing state also refreshes the go-to-track menu item. Both paths
                // return here, so the reset below runs only for broadcasts that did not match.
                if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
                    episode.updateGotoItem();
                    return;
                }
                return;
            }
            episode.resetSeekBar();
            episode.updatePlayButtons(false);
            episode.startSpinner();
        } else if ("com.mivorio.dev117207.app163584.broadcast.POSITION_CHANGED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FILE");
            // isCurrentFile rejects null and empty names, so a position update without a FILE
            // extra is ignored.
            if (episode.isCurrentFile(file)) {
                int position = intent.getIntExtra("com.mivorio.dev117207.app163584.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatTime(position));
                }
                if (episode.audioCacheService != null) {
                    // Every reported position is stored for the file. restoreProgress and
                    // refreshPlaybackUi read it back when the player is not on this track.
                    episode.audioCacheService.putInt(file, position);
                }
            }
        } else if ("com.mivorio.dev117207.app163584.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // now playing text is not shown on this screen
        } else {
            if ("com.mivorio.dev117207.app163584.broadcast.TRACK_CHANGED".equals(action)) {
                int trackIndex = intent.getIntExtra("com.mivorio.dev117207.app163584.extra.TRACK_INDEX", -1);
                // A TRACK_CHANGED for the track already shown is ignored. playTrack does nothing
                // for -1 or for an index with no item.
                if (trackIndex != episode.trackIndex) {
                    episode.playTrack(trackIndex);
                }
            } else if ("com.mivorio.dev117207.app163584.broadcast.ERROR".equals(action) && episode.audioService != null) {
                episode.updateStatus(ItemStatus.ERROR);
            }
        }
    }
}
