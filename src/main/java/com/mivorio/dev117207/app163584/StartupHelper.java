package com.mivorio.dev117207.app163584;

import android.app.Activity;

/** Called at the end of each top screen's onCreate. */
final class StartupHelper {

    private StartupHelper() {
    }

    static void start(Activity activity) {
    }
}
