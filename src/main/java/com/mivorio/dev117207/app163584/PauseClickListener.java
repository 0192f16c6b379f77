/*
 * A click handler that pauses the given episode screen's playback, whichever view was clicked.
 */
package com.mivorio.dev117207.app163584;

import android.view.View;

final class PauseClickListener implements View.OnClickListener {
    private final Podcast1320_Episode episode;

    PauseClickListener(Podcast1320_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(View v) {
        episode.pausePlayback();
    }
}
