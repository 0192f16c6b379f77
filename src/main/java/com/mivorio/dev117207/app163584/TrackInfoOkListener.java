/*
 * Closes the track-info dialog on the Radio5604 or Podcast1320 screen chosen by the constructor.
 * It clears the showing flag and scroll offset before removing dialog 2.
 */
package com.mivorio.dev117207.app163584;

import android.content.DialogInterface;

/** Closes the track-info dialog of the radio or the podcast list. */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    private final Radio5604 radio;
    private final Podcast1320 podcast;

    TrackInfoOkListener(Radio5604 radio) {
        this.radio = radio;
        this.podcast = null;
    }

    TrackInfoOkListener(Podcast1320 podcast) {
        this.radio = null;
        this.podcast = podcast;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Exactly one of radio and podcast is non-null, depending on the constructor used.
        if (radio != null) {
            radio.showingTrackInfo = false;
            radio.trackInfoScrollY = 0;
            radio.removeDialog(2);
        } else {
            podcast.showingTrackInfo = false;
            podcast.trackInfoScrollY = 0;
            podcast.removeDialog(2);
        }
    }
}
