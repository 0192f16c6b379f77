/*
 * Removes the activity's managed dialog with id 3, then shows a long toast with the
 * could-not-get-selected-item error string.
 */
package com.mivorio.dev117207.app163584;

import android.app.Activity;
import android.widget.Toast;

/** Track info was asked for with no item selected. */
final class NoTrackRunnable implements Runnable {
    private final Activity activity;

    NoTrackRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    }
}
