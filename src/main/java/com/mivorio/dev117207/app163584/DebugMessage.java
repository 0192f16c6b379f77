/*
 * Logs info messages under the PlaylistManager tag.
 */
package com.mivorio.dev117207.app163584;

import android.util.Log;

final class DebugMessage {
    private DebugMessage() {
    }

    static void i(String message) {
        Log.i("PlaylistManager", message);
    }
}
