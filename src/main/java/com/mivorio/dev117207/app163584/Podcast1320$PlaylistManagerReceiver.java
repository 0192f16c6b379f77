/*
 * Applies the playlist manager's results to the Podcast1320 activity. A loaded or expanded
 * playlist replaces the activity's playlist, gets repeat mode OFF and the current play order, is
 * handed to the audio service and bound to the list; a loaded one is also saved again. When no
 * saved playlist could be loaded the receiver asks for an expansion, and both a finished expansion
 * and an expanding error hide the refresh progress indicator.
 */
package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast1320$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast1320 podcast;
	
	public Podcast1320$PlaylistManagerReceiver(Podcast1320 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before the playlist field is replaced, so isSamePlaylist compares the
            // service's list with the old playlist; true when the service has no list yet or is
            // playing this one.
            boolean setTrackIndex = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));

            // Repeat mode is reset to OFF on every load, while the play order is read from the old
            // playlist or the service before the swap.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlayOrder playOrder = podcast.getPlayOrder();

			// A null extra leaves the old playlist, list and menu as they were.
			Playlist newPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setPlayOrder(playOrder);

                podcast.syncPlaylistWithService(podcast.playlist);

                // Must follow the swap so the adapter is given the new playlist object.
                podcast.restoreListState(podcast.getListView());

                podcast.savePlaylist();

                // Uses the flag from before the swap, so a service that was playing some other
                // list keeps it.
                if (setTrackIndex) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.setPlayerType(2);
                }

				podcast.invalidateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist was usable, so a fresh one is built; expandPlaylist also shows
				// the progress indicator.
				podcast.expandPlaylist();
		}
		else if ("com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean setTrackIndex = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlayOrder playOrder = podcast.getPlayOrder();

			Playlist newPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setPlayOrder(playOrder);

                podcast.syncPlaylistWithService(podcast.playlist);

                podcast.restoreListState(podcast.getListView());

                if (setTrackIndex) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.setPlayerType(2);
                }

				podcast.invalidateOptionsMenu();
			}

			// Outside the null check so the spinner stops even when the expanded playlist extra is
			// missing.
			podcast.hideProgressIndicator();
		}
		else if ("com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				// Only ERROR_EXPANDING needs work here, since an expansion left the spinner
				// running; other statuses are ignored.
				switch (status) {
					case ERROR_EXPANDING:
						podcast.hideProgressIndicator();
						break;

					default:
						break;
				}
			}
		}
	}
}
