/*
 * Keeps AudioService's cacheService reference and cacheServiceBound flag in step with the binding:
 * connecting sets both, and disconnecting clears both.
 */
package com.mivorio.dev117207.app163584;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
    final AudioService service;

    AudioCacheServiceConnection(AudioService audioService) {
        this.service = audioService;
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Assumes the binder is a ServiceBinder wrapping an AudioCacheService; any other binder
        // makes this cast throw ClassCastException.
        this.service.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.service.cacheServiceBound = true;
    }

    public void onServiceDisconnected(ComponentName name) {
        this.service.cacheServiceBound = false;
        this.service.cacheService = null;
    }
}
