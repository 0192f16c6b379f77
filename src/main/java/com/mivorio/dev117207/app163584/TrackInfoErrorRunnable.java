package com.mivorio.dev117207.app163584;

import android.app.Activity;
import android.widget.Toast;

/** The item's audio could not be read for its track info. */
final class TrackInfoErrorRunnable implements Runnable {
    private final Activity activity;
    private final AudioItem item;

    TrackInfoErrorRunnable(Activity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.error_accessing_audio_file, Toast.LENGTH_LONG).show();
    }
}
