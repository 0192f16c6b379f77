/*
 * Each run flips the time view between visible and invisible, so posting it repeatedly makes the
 * view blink; a run with no time view changes nothing.
 */
package com.mivorio.dev117207.app163584;

import android.view.View;

/** Blinks the podcast list's time while playback is paused. */
final class PlaybackListener implements Runnable {
    private final Podcast1320 podcast;
    /**
     * Starts false, so the first run hides the view.
     */
    private boolean visible;

    PlaybackListener(Podcast1320 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.currentTimeView != null) {
            podcast.currentTimeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            visible = !visible;
        }
    }
}
