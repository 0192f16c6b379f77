/*
 * Keeps an episode's time label in step with seek bar drags and applies the final position when
 * the drag ends.
 */
package com.mivorio.dev117207.app163584;

import android.widget.SeekBar;

/** Dragging the episode's seek bar moves playback, or the saved position of a track not playing. */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final Podcast1320_Episode episode;

    SeekBarListener(Podcast1320_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label here; SeekUpdater sets it itself when it moves the bar.
        if (fromUser) {
            episode.setCurrentTime(TimeFormatter.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        AudioService service = episode.audioService;
        // Seeks live only if the service plays this playlist at this track; otherwise the position
        // is stored for the episode's file, and nothing happens when neither service is present.
        if (service != null && episode.playlist != null && episode.playlist.isSamePlaylist(service.getPlaylist())
                && service.getTrackIndex() == episode.trackIndex) {
            service.seekTo(seekBar.getProgress());
        } else if (episode.audioCacheService != null) {
            episode.audioCacheService.putInt(episode.getCurrentFile(), seekBar.getProgress());
        }
    }
}
