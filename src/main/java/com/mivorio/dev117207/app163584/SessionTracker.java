package com.mivorio.dev117207.app163584;

import android.app.Activity;

/**
 * Stand-in for the screens' usage analytics: it keeps the lifecycle calls in one place and
 * sends nothing anywhere.
 */
final class SessionTracker {

    private SessionTracker() {
    }

    static void onCreate() {
    }

    static void onStart() {
    }

    static void onRestart() {
    }

    static void onResume(Activity activity) {
    }

    static void pauseSession() {
    }

    static void onPause() {
    }

    static void onStop() {
    }

    static void onDestroy() {
    }

    static void onBackPressed(Activity activity) {
    }
}
