/*
 * Connects the podcast list screen to the download cache service. On connect, the service is
 * stored in the screen's fields, the screen's own cache file is passed to the service, and the
 * service becomes the list adapter's store. On disconnect, the same fields are cleared and the
 * adapter loses its store.
 */
package com.mivorio.dev117207.app163584;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** The podcast list's link to the download cache; its rows show each episode's cache state. */
final class AudioCacheConnection implements ServiceConnection {
    private final Podcast1320 podcast;

    AudioCacheConnection(Podcast1320 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        AudioCacheService service = (AudioCacheService) ((ServiceBinder) binder).getService();
        podcast.audioCacheService = service;
        // The same service is stored twice: once as its concrete type and once as the screen's
        // CacheStore.
        podcast.cacheStore = service;
        podcast.audioCacheBound = true;
        service.playFile("Podcast1320_cache.dat");
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        // The list adapter may not be set yet when the connection arrives. In that case the
        // service is not passed to any adapter here.
        if (adapter != null) {
            adapter.setCacheStore(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        podcast.audioCacheService = null;
        podcast.cacheStore = null;
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }
    }
}
