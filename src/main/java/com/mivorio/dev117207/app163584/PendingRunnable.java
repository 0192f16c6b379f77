/*
 * Reads the audio service's position and writes it to the seek bar and the time text, doing
 * nothing until both the service and the time view exist.
 */
package com.mivorio.dev117207.app163584;

/** Shows the podcast list's playback position. */
final class PendingRunnable implements Runnable {
    private final Podcast1320 podcast;

    PendingRunnable(Podcast1320 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService != null && podcast.currentTimeView != null) {
            int position = podcast.audioService.getPosition();
            if (podcast.progressSeekBar != null) {
                // A negative position shows as 0 on the bar, but the time text still gets the raw
                // value.
                podcast.progressSeekBar.setProgress(Math.max(0, position));
            }
            podcast.currentTimeView.setText(TimeFormatter.formatTime(position));
        }
    }
}
