package com.mivorio.dev117207.app163584;

import android.view.View;

/** The episode's play button plays it the way the preferences say. */
final class PlayClickListener implements View.OnClickListener {
    private final Podcast1320_Episode episode;

    PlayClickListener(Podcast1320_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(View v) {
        episode.startPlaybackMode(episode.playMode);
    }
}
