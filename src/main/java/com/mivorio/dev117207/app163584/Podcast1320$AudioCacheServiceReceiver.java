/*
 * Reacts to broadcasts from the audio cache service on behalf of the Podcast1320 activity given to
 * its constructor, reading and changing that activity's fields directly: its playlist, audio
 * service, list adapter and cache load task. Status changes and a finished cache load redraw the
 * list, a downloaded or already cached track of this playlist can start playback when the
 * broadcast asks for autoplay, and deletions and errors are shown as toasts. The activity
 * registers it in onStart and unregisters it in onStop, so it only acts while the activity is
 * started.
 */
package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast1320$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose fields this receiver reads and writes.
	 */
	final Podcast1320 podcast;
	
	public Podcast1320$AudioCacheServiceReceiver(Podcast1320 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

        // Nothing but a redraw is needed here; notifyDataSetChanged makes the list rebind its
        // visible rows against the current state.
        if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev117207.app163584.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // The FROM_URI extra holds the track URI, which is matched against the playlist with
            // indexOfUri; a missing or empty value is ignored.
            String uniqueId = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
            if (uniqueId != null && uniqueId.length() > 0) {
                int itemIndex = -1;
                if (podcast.playlist != null) {
                    itemIndex = podcast.playlist.indexOfUri(uniqueId);
                }
                // A null playlist or a URI that is not in it (index -1) means the file belongs to
                // some other list, so nothing happens.
                if (itemIndex != -1) {
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev117207.app163584.extra.AUTOPLAY", false);
                    // AUTOPLAY defaults to false, so a plain download stops here and only the
                    // status broadcasts redraw the row.
                    if (autoplay) {
                        // The bound service gets this playlist first so the TRACK_INDEX sent below
                        // refers to it; if the service is not bound yet the PLAY intent is still
                        // started and startAudioService binds it. Example: a download of the track
                        // at index 3 sends PLAY with TRACK_INDEX 3 and PLAYER_TYPE 2.
                        if (podcast.audioService != null) {
                            podcast.audioService.setPlaylist(podcast.playlist);
                            podcast.audioService.setPlayerType(2);
                            podcast.audioService.setPlayOnReady(true);
                        }

                        Intent playIntent = new Intent("com.mivorio.dev117207.app163584.audio.action.PLAY", null, podcast, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev117207.app163584.extra.TRACK_INDEX", itemIndex);
                        playIntent.putExtra("com.mivorio.dev117207.app163584.extra.PLAYER_TYPE", 2);
                        podcast.startService(playIntent);
                        podcast.startAudioService();
                    }
                }
            }
        }
        else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.DELETED".equals(action)) {
            String uniqueId = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FROM_URI");
            if (uniqueId != null && uniqueId.length() > 0) {
                // The toast is shown only when the deleted file belongs to a track of this
                // playlist.
                if (podcast.playlist != null && podcast.playlist.indexOfUri(uniqueId) != -1) {
                    Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.LOADED".equals(action)) {
            String audioCacheFilename = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.FILENAME");
            // Only the cache file of this podcast triggers a reload; LOADED broadcasts naming any
            // other file are ignored. The new task is kept in the activity field so onStop can
            // cancel it.
            if (audioCacheFilename != null && audioCacheFilename.equals("Podcast1320_cache.dat")) {
                podcast.cacheLoadTask = new CacheLoadTask(podcast);
                if (podcast.cacheLoadTask != null) {
                    podcast.cacheLoadTask.execute();
                }

                BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.CANCELLED".equals(action)) {
        }
        else if ("com.mivorio.dev117207.app163584.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.ERROR_MESSAGE");
            // A missing or empty message is dropped, so no blank toast appears.
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
	}

}
