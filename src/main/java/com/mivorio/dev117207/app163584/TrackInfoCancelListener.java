/*
 * Makes a back-press cancel of the track-info dialog act exactly like its OK button, by forwarding
 * to a TrackInfoOkListener for the same screen.
 */
package com.mivorio.dev117207.app163584;

import android.content.DialogInterface;

/** The track-info dialog closed by back: the same as OK. */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    private final TrackInfoOkListener ok;

    TrackInfoCancelListener(Radio5604 radio) {
        ok = new TrackInfoOkListener(radio);
    }

    TrackInfoCancelListener(Podcast1320 podcast) {
        ok = new TrackInfoOkListener(podcast);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The OK listener ignores which, so the button constant passed only fills the argument.
        ok.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
