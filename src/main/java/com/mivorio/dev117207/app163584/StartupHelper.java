package com.mivorio.dev117207.app163584;

import android.app.Activity;
import android.preference.PreferenceManager;

/** Called at the end of each top screen's onCreate: stores the preferences' defaults once. */
final class StartupHelper {

    private StartupHelper() {
    }

    static void start(Activity activity) {
        PreferenceManager.setDefaultValues(activity, R.xml.podcast_prefs, false);
    }
}
