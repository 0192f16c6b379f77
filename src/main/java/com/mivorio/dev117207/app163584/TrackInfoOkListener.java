package com.mivorio.dev117207.app163584;

import android.content.DialogInterface;

/** Closes the track-info dialog. */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    private final Radio5604 radio;

    TrackInfoOkListener(Radio5604 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
        radio.trackInfoScrollY = 0;
        radio.removeDialog(2);
    }
}
