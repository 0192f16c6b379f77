/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, choosing the
 * work by the intent's action string. Loading reads a saved file through a PlaylistSerializer and
 * checks its age. Expanding fills a Playlist with tracks from four string-array resources through
 * a PlaylistBuilder. Saving writes a Playlist through a new serializer. Each step records a
 * PlaylistStatus in the volatile field and in private SharedPreferences, so the static status
 * checks can read it from any ContextWrapper. Results go out as broadcasts, and a CANCEL intent is
 * acted on in onStartCommand on the main thread, which flags the serializer and builder in use.
 */
package com.mivorio.dev117207.app163584;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio5604_PlaylistManager extends IntentService {
	/**
	 * These hold the serializer and builder of the current task. They are volatile because
	 * onStartCommand and onDestroy read them on the main thread to cancel work the worker thread
	 * is doing.
	 */
	private volatile PlaylistSerializer playlistSerializer;
	private volatile PlaylistBuilder playlistBuilder;

	/**
	 * Set by a CANCEL intent and read before expanding and after loading. Nothing in this class
	 * resets it, so it stays set for the life of this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds the last status set, which setStatus also writes to SharedPreferences; onDestroy reads
	 * it to leave a save in progress alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio5604_PlaylistManager() {
		super("Radio5604_PlaylistManager");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILENAME");
				// A missing MAX_AGE extra defaults to one day; a value of 0 or less turns off the
				// age check in loadSavedPlaylist.
				final long maxAge = intent.getLongExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				handleLoading(filename, maxAge);
			} else if ("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				final Playlist playlistToExpand = intent.getParcelableExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST");
				if (playlistToExpand != null) {
					final String playlistID = playlistToExpand.getId();
					// These are resource IDs of four string arrays (file URLs, titles,
					// descriptions and track types), passed in this order to addTracks; a missing
					// extra gives 0.
					final int FILES_RES_ID = intent.getIntExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILES_RES_ID", 0);
					final int TITLES_RES_ID = intent.getIntExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int DESCRIPTIONS_RES_ID = intent.getIntExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int TRACK_TYPES_RES_ID = intent.getIntExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty-string test, so the flag alone decides;
					// savePlaylist then rejects the null name with ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expandedPlaylist = null;

					// A cancel that arrived before this intent ran ends the expansion with
					// CANCELLED_EXPANDING before any builder is made.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					} else {
						final Resources resources = getResources();

						if (resources != null) {
							// The builder is stored in the field so that a CANCEL seen by
							// onStartCommand can call cancel() on it while build() runs.
							playlistBuilder = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getActivityClassName());

							if (playlistBuilder != null) {
								final String[] allFileUrls = resources.getStringArray(FILES_RES_ID);
								final String[] allTitles = resources.getStringArray(TITLES_RES_ID);
								final String[] allDescriptions = resources.getStringArray(DESCRIPTIONS_RES_ID);
								final String[] allTrackTypes = resources.getStringArray(TRACK_TYPES_RES_ID);
								// Copies title, description, play order and timestamp from the
								// incoming playlist, adds the resource tracks, and takes the
								// expanded Playlist from build().
								expandedPlaylist = playlistBuilder.setTitle(playlistToExpand.getTitle()).setDescription(playlistToExpand.getDescription())
										.setPlayOrder(playlistToExpand.getPlayOrder()).setTimestamp(playlistToExpand.getTimestamp())
										.addTracks(allFileUrls, allTitles, allDescriptions, allTrackTypes).build();
							}
						}
					}

					// Cancellation is checked first, so a builder cancelled during build reports
					// CANCELLED_EXPANDING whatever build() returned. A null result without
					// cancellation becomes ERROR_EXPANDING.
					if (playlistBuilder != null && playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						broadcastExpanded(expandedPlaylist);
						// The save runs after the EXPANDED broadcast, so receivers get the
						// playlist even if writing the file then fails.
						if (saveAfterExpanding) { savePlaylist(expandedPlaylist, filename); }
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Without a playlist extra there is no ID to report, so the error broadcast
					// carries neither a filename nor an ID.
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				final Playlist playlistToSave = intent.getParcelableExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST");
				final String filename = intent.getStringExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILENAME");
				
				// savePlaylist itself checks the playlist and the filename for null and empty.
				savePlaylist(playlistToSave, filename);
			} else if ("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		
		}
		
	}

	/**
	 * Loads a saved playlist and broadcasts the outcome. After the read it checks the flag, the
	 * serializer and the builder, so a cancel during the read turns the result into
	 * CANCELLED_LOADING. Without a cancel, a playlist gives PLAYLIST_LOADED, and null gives
	 * PLAYLIST_NOT_LOADED carrying the status loadSavedPlaylist set, such as STALE or NOT_FOUND. A
	 * null or empty filename gives ERROR_LOADING without reading.
	 */
	private void handleLoading(final String filename, final long maxAge) {
		if (filename != null && !"".equals(filename)) {
			final Playlist playlist = loadSavedPlaylist(filename, maxAge);

			if (!cancelled && (playlistSerializer == null || !playlistSerializer.isCancelled())
					&& (playlistBuilder == null || !playlistBuilder.isCancelled())) {
				if (playlist != null) {
					broadcastLoaded(playlist, filename);
				} else {
					broadcastNotLoaded(filename);
				}
			} else {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
		} else {
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before IntentService queues it for
	 * onHandleIntent, so a CANCEL can reach a task already running on the worker thread. The
	 * CANCEL intent is still passed to super, so it later reaches onHandleIntent, which does
	 * nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;

				if (playlistSerializer != null) { playlistSerializer.state = TaskState.CANCELLED; }
				if (playlistBuilder != null) { playlistBuilder.cancel(); }

				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}
	
	/**
	 * While the status is SAVING, the serializer is left alone so a write in progress can finish.
	 * A builder that is still pending or running is cancelled whatever the status.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (playlistSerializer != null) {
				if (playlistSerializer.isPending() || playlistSerializer.isRunning()) {
					playlistSerializer.state = TaskState.CANCELLED;
				}
			}
		}

		if (playlistBuilder != null) {
			if (playlistBuilder.isPending() || playlistBuilder.isRunning()) {
				playlistBuilder.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * Returns the playlist only when the file is fresh. Age is the time before the read minus the
	 * saved timestamp. With maxAge of one day (86,400,000 ms), a file saved 90,000,000 ms earlier
	 * is STALE and returns null. A timestamp in the future gives a negative age and is STALE too.
	 * On the NOT_FOUND and ERROR_LOADING paths null is returned as well.
	 */
	private Playlist loadSavedPlaylist(final String filename, final long maxAge) {
		
		Playlist p = null;

		// Replaces any earlier serializer, so a CANCEL or onDestroy acts on this read.
		playlistSerializer = new PlaylistSerializer();
		if (playlistSerializer != null) {		
			try {
				// The time is taken before the read, so a slow read does not add to the measured
				// age.
				final long currentTime = System.currentTimeMillis();
				playlistSerializer.read(this, filename);

				// On cancel, the status is left as it was (LOADING), and the caller reports it. A
				// failed read throws, and the catch below sets ERROR_LOADING.
				if (playlistSerializer.isCancelled() || playlistSerializer.isFailed()) {
					return p;
				}


				final long age = currentTime - playlistSerializer.timestamp;
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					p = playlistSerializer.getPlaylist(this);
					
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException e) {
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return p;
	}
	
	/**
	 * Writes the playlist to the named file and broadcasts PLAYLIST_SAVED. It reports ERROR_SAVING
	 * with the filename when the playlist or filename is null or empty, or when the write throws.
	 * The new serializer replaces the field, so a CANCEL during the write flags this one.
	 */
	private void savePlaylist(Playlist playlistToSave, final String filename) {
		
		if (playlistToSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);


			playlistSerializer = new PlaylistSerializer(playlistToSave);

			try {
				if (playlistSerializer != null) {
					playlistSerializer.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				}
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit() writes synchronously, so the static readers below see the new name as soon as this
	 * returns.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		this.status = newStatus;

		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	private void broadcastLoaded(final Playlist playlist, final String filename) {

		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(intent);
		}
	}

	/**
	 * Carries the current status name, so receivers can tell STALE from NOT_FOUND or
	 * ERROR_LOADING.
	 */
	private void broadcastNotLoaded(final String filename) {

		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	private void broadcastExpanded(final Playlist playlist) {

		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
			sendBroadcast(intent);
		}
	}

	private void broadcastSaved(final String filename) {

		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	/**
	 * A single ERROR action covers every failure and cancellation in this class; receivers tell
	 * them apart by the STATUS extra.
	 */
	private void broadcastError(final String filename, final String playlistID) {

		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) { intent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILENAME", filename); }
		if (playlistID != null) { intent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST_ID", playlistID); }
		sendBroadcast(intent);
	}

	static boolean isExpanding (ContextWrapper c) {
		final PlaylistStatus s = getStatus(c);
		return (s == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING also counts as loading.
	 */
	static boolean isLoading (ContextWrapper c) {
		final PlaylistStatus s = getStatus(c);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING also counts as saving.
	 */
	static boolean isSaving (ContextWrapper c) {
		final PlaylistStatus s = getStatus(c);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}

	/**
	 * Reads the stored status name back, or returns UNKNOWN if none has been stored yet. valueOf
	 * throws IllegalArgumentException for a stored name that PlaylistStatus does not have.
	 */
	private static PlaylistStatus getStatus (ContextWrapper c) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = c.getSharedPreferences("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			s = PlaylistStatus.valueOf(status); 
		}

		return s;
	}

}
