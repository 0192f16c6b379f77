/*
 * Applies results from the playlist manager service to the radio activity. A loaded or expanded
 * playlist replaces the activity's playlist and gets repeat off plus the activity's current play
 * order. It is then synced with the audio service's current track and state and redrawn. The
 * service is switched to it when it was already following the old one. A failed load falls back to
 * expanding, and both a finished expansion and an expansion error stop the refresh spinner.
 */
package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5604$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio5604 activity;

	public Radio5604$PlaylistManagerReceiver(Radio5604 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before the activity's playlist is replaced, since it compares against the
			// old one; a service holding no playlist also counts as following this screen.
			boolean wasAudioServicesPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = Radio5604.defaultRepeatMode();
			// Read before the replacement too, so the new playlist keeps the order the old one
			// had.
			PlayOrder playOrder = activity.currentPlayOrder();

			Playlist playlist = (Playlist)intent.getParcelableExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);

				// Copies the service's current index and playback state into the new playlist
				// before the list shows it.
				Radio5604.syncPlaylist(activity, activity.playlist);
				
				Radio5604.refreshList(activity, this.activity.getListView());

				// Only the load path saves here; expansion requests already ask the manager to
				// save after expanding.
				activity.savePlaylist();
				
				// True only when audioService was non-null, so the calls below cannot reach a null
				// service.
				if (wasAudioServicesPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(3);
				}

				activity.refreshPlayback();
				
				// A paused session restarts the blinking time label, which the list refresh does
				// not do.
				if (activity.audioService != null && activity.isPlaylistPlaying() && activity.audioService.getPlaybackState() == PlaybackState.Paused)
				{
					Radio5604.startBlink(activity);
				}

			}
		}
		else if ("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			this.activity.expandPlaylist();
		}
		else if ("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean wasAudioServicesPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = Radio5604.defaultRepeatMode();
			PlayOrder playOrder = activity.currentPlayOrder();

			Playlist playlist = (Playlist)intent.getParcelableExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST");

			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);

				Radio5604.syncPlaylist(activity, activity.playlist);

				Radio5604.refreshList(activity, this.activity.getListView());

				if (wasAudioServicesPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(3);
				}

			}

			// Runs even when the intent carried no playlist, so the spinner started by
			// expandPlaylist always stops.
			activity.hideProgress();
		}
		else if ("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.STATUS");

			if (status != null)
			{
				// Throws for a status string that names no PlaylistStatus constant; only
				// ERROR_EXPANDING changes anything.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

				switch (playlistStatus) {
					case ERROR_EXPANDING:
					{
						activity.hideProgress();
					}
					break;

					default:
						break;
				}
			}

		}
	}
}
