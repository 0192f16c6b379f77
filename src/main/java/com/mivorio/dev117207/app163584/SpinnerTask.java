/*
 * Flips the episode's current-time label between visible and invisible on each run, without
 * re-posting itself, so the caller schedules the blinking.
 */
package com.mivorio.dev117207.app163584;

import android.view.View;

/** Blinks the episode's time while playback waits. */
final class SpinnerTask implements Runnable {
    private final Podcast1320_Episode episode;

    SpinnerTask(Podcast1320_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        // The flag flips only while the label exists.
        if (episode.timeCurrent != null) {
            episode.timeCurrent.setVisibility(episode.spinnerState ? View.VISIBLE : View.INVISIBLE);
            episode.spinnerState = !episode.spinnerState;
        }
    }
}
