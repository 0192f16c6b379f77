/*
 * On connect, stores the player service in the episode screen, refreshes the screen's playback
 * views and its goto item, and starts the track the screen recorded before binding, if there is
 * one. On disconnect, only the bound flag is cleared.
 */
package com.mivorio.dev117207.app163584;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** The episode screen's link to the player. */
final class AudioConnection implements ServiceConnection {
    private final Podcast1320_Episode episode;

    AudioConnection(Podcast1320_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
        episode.audioServiceBound = true;
        episode.refreshPlaybackUi();
        episode.updateGotoItem();
        // A trackIndex of -1 means no track was requested, so nothing starts playing.
        if (episode.trackIndex != -1) {
            episode.playTrack(episode.trackIndex);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.audioServiceBound = false;
    }
}
