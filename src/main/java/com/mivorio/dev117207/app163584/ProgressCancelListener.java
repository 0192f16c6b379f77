/*
 * Cancels the pending track-info work of whichever screen built it, then removes that screen's
 * dialog 3. Each constructor sets exactly one of radio and podcast, and onCancel picks its branch
 * by which one is non-null.
 */
package com.mivorio.dev117207.app163584;

import android.content.DialogInterface;

/** Cancelling the "getting track info" dialog stops its loader. */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private final Radio5604 radio;
    private final Podcast1320 podcast;

    ProgressCancelListener(Radio5604 radio) {
        this.radio = radio;
        this.podcast = null;
    }

    ProgressCancelListener(Podcast1320 podcast) {
        this.radio = null;
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The radio branch also clears the pending item, task and lookup through the screen's
        // static helpers; cancel(true) may interrupt the running task.
        if (radio != null) {
            if (radio.cancelable != null) {
                radio.cancelable.cancel(true);
            }
            Radio5604.clearPendingItem(radio);
            Radio5604.clearTrackInfoTask(radio);
            Radio5604.clearTrackLookup(radio);
            radio.removeDialog(3);
        } else {
            if (podcast.pendingTask != null) {
                podcast.pendingTask.cancel(true);
            }
            podcast.pendingTask = null;
            podcast.pendingTrackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
