/*
 * Binds the podcast list activity to the player service. On connect it stores the service on the
 * activity, pushes any loaded playlist to the service and into the list adapter, then rebuilds the
 * options menu. On disconnect it only clears the bound flag.
 */
package com.mivorio.dev117207.app163584;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** The podcast list's link to the player: the list is handed to the service unless it plays another. */
final class AudioServiceConnection implements ServiceConnection {
    private final Podcast1320 podcast;

    AudioServiceConnection(Podcast1320 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        podcast.audioServiceBound = true;
        if (podcast.playlist != null) {
            podcast.syncPlaylistWithService(podcast.playlist);
            PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(podcast.playlist);
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The service reference stays set; only the flag records the loss.
        podcast.audioServiceBound = false;
    }
}
