/*
 * Binds the episode screen to the download cache service. On connect it stores the service and has
 * it load the cache file, then refreshes the menu items, status and saved progress for the current
 * file. On disconnect it clears both the flag and the reference.
 */
package com.mivorio.dev117207.app163584;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** The episode screen's link to the download cache. */
final class EpisodeCacheConnection implements ServiceConnection {
    private final Podcast1320_Episode episode;

    EpisodeCacheConnection(Podcast1320_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        episode.cacheServiceBound = true;
        episode.audioCacheService.playFile("Podcast1320_cache.dat");
        episode.updateDownloadMenuItems();
        episode.refreshStatus(episode.getCurrentFile());
        episode.restoreProgress(episode.getCurrentFile());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.cacheServiceBound = false;
        episode.audioCacheService = null;
    }
}
