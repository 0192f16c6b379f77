/*
 * Runs playlist work on the IntentService worker thread, one request at a time. A load reads a
 * saved playlist through a PlaylistSerializer and accepts it only if it is younger than a maximum
 * age. An expand builds a full playlist from four string-array resources with a PlaylistBuilder
 * and can then save it, and a save writes a playlist to a named file. Each step records a
 * PlaylistStatus in a field and in private SharedPreferences, which the static isLoading,
 * isExpanding and isSaving helpers read. Results go out as broadcasts, and a cancel is applied in
 * onStartCommand by flagging the service and the current serializer and builder, which the worker
 * checks after a read or build.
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

/**
 * An {@link android.app.IntentService} subclass for orchestrating the loading, expanding and saving of the
 * playlist.
 */
public class Podcast1320_PlaylistManager extends IntentService
{
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread. The cancelled flag is only ever set to true, so
	 * once a cancel arrives every later load or expand on this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status passed to setStatus; the broadcast methods send its name so receivers can tell
	 * outcomes apart.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by each load and each save, so it always points at the most recent serializer,
	 * which cancel and onDestroy mark as cancelled.
	 */
	private volatile PlaylistSerializer serializer;
	/**
	 * Replaced by each expand; cancel and onDestroy call its cancel method, and the expand path
	 * checks isCancelled after build.
	 */
	private volatile PlaylistBuilder builder;

	public Podcast1320_PlaylistManager()
	{
		// The name passed to IntentService names its worker thread.
		super("Podcast1320_PlaylistManager");
	}

	/**
	 * Dispatches on the action string; a null intent or an unknown action does nothing.
	 */
	@Override protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			final boolean debug = BuildConfig.DEBUG;
			if (debug)
			{
				String dbg_msg = "onHandleIntent() - action: " + action;
				DebugMessage.i(dbg_msg);
			}

			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day; a value of zero or less turns off the age check in
				// loadSavedPlaylist.
				final long  maxAgeMillis =
					intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// A null or empty filename fails with ERROR_LOADING before any file is touched.
				if (filename == null || "".equals(filename))
				{
					// no filename given
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

					return;
				}
				if (debug)
				{
					String dbg_msg =
						"handleLoading: \"" + filename + "\", " + maxAgeMillis +
						", mCancelled: " + cancelled;
					DebugMessage.i(dbg_msg);

				}
				// Returns the playlist only when fresh; otherwise null, with the status left at
				// STALE, NOT_FOUND, ERROR_LOADING or LOADING.
				Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);
				// Checked after the read so that a cancel arriving during it overrides whatever
				// the read produced.
				if (cancelled
				    || (serializer != null && serializer.isCancelled())
				    || (builder != null && builder.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename,  null);
				}
				else
				if (playlist != null)
				{
					broadcastLoaded(playlist, filename);
				}
				else
				{
					// The receiver gets the status name set while loading, which says why nothing
					// was loaded.
					broadcastNotLoaded(filename);
				}
			}
			else
			if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist =
					intent.getParcelableExtra(EXTRA_PLAYLIST);
				if (playlist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);

					return;
				}
				final String playlistId = playlist.getId();
				// Missing IDs default to 0, which getStringArray rejects with
				// Resources.NotFoundException.
				final int fileRes =
					intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesRes =
					intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsRes =
					intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesRes =
					intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Needs the extra set to true and a filename that is not empty; a null filename
				// still passes here, and savePlaylist then reports ERROR_SAVING.
				final boolean doSave =
					!"".equals(filename)
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				if (debug)
				{
					String dbg_msg =
						"handleExpanding: \"" + filename +
						"\", mCancelled: " + cancelled;
					DebugMessage.i(dbg_msg);

				}
				Playlist expandedPlaylist = null;
				// A cancel that arrived before this point skips reading the resources and
				// building.
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					return;
				}
				else
				if (playlist != null)
				{
					Resources resources = getResources();
					if (resources != null)
					{
						// A new builder per expand, given the source playlist's ID and activity
						// class name, so a cancel reaches only the current build.
						builder =
							new PlaylistBuilder(playlist.getId(),
							                    playlist.getActivityClassName());
						if (builder != null)
						{
							String[] files = resources.getStringArray(fileRes);
							String[] titles = resources.getStringArray(titlesRes);
							String[] descriptions = resources.getStringArray(descriptionsRes);
							String[] trackTypes = resources.getStringArray(trackTypesRes);

							// Copies title, description, play order and timestamp from the
							// incoming playlist and appends the tracks from the four arrays.
							expandedPlaylist =
								builder
									.setTitle(playlist.getTitle())
									.setDescription(playlist.getDescription())
									.setPlayOrder(playlist.getPlayOrder())
									.setTimestamp(playlist.getTimestamp())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							if (debug)
							{
								String dbg_msg =
									"playlist ID = " + playlist.getId() +
									", activityClassName = " + playlist.getActivityClassName();
								DebugMessage.i(dbg_msg);
								dbg_msg = "mPlaylistBuilder ID = " + builder.getId();
								DebugMessage.i(dbg_msg);
								dbg_msg =
									"expandedPlaylist ID = " + expandedPlaylist.getId() +
									", activityClassName = " + playlist.getActivityClassName();
								DebugMessage.i(dbg_msg);
							}
						}
					}
				}

				// A cancel during the build is checked first, so a result built before the cancel
				// was seen is discarded.
				if (builder != null && builder.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else
				if (expandedPlaylist != null)
				{
					// The expanded broadcast goes out before the optional save, so receivers get
					// the playlist even if the save then fails; saving moves the status to SAVING
					// and then SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					broadcastExpanded(expandedPlaylist, filename);
					if (doSave)
					{
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else
			if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Playlist and filename are checked inside savePlaylist.
				savePlaylist(intent.getParcelableExtra(EXTRA_PLAYLIST),
				             intent.getStringExtra(EXTRA_FILENAME));
			}
			else
			if (ACTION_CANCEL.equals(action))
			{
				// cancelling is handled in onStartCommand()
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
	 * effect while an earlier request is still running instead of waiting behind it. The cancel
	 * intent is still queued by super and then ignored by onHandleIntent.
	 */
	@Override public int onStartCommand
		(
			Intent intent,
			int flags,
			int startId
		)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (BuildConfig.DEBUG)
			{
				String dbg_msg = "onStartCommand() - action: " + action;
				DebugMessage.i(dbg_msg);
			}

			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (serializer != null)
				{
					serializer.state = TaskState.CANCELLED;
				}
				if (builder != null)
				{
					builder.cancel();
				}
				// After stopSelf, onDestroy cancels any builder still pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override public void onCreate()
	{
		// run on UI thread
		super.onCreate();
	}

	/**
	 * Cancels unfinished work when the service is destroyed, but leaves the serializer alone while
	 * the status is SAVING so a write can complete.
	 */
	@Override public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING)
		{
			// don't interrupt a save
			if (serializer != null
				&& (serializer.isPending()
				|| serializer.isRunning()))
			{
				serializer.state = TaskState.CANCELLED;
			}
		}
		if (builder != null && (builder.isPending() || builder.isRunning()))
		{
			builder.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The age is the current time minus the saved timestamp. With a maxAgeMillis of 86,400,000, a
	 * playlist saved 90,000,000 ms ago is STALE and null is returned; so is one whose timestamp
	 * lies in the future.
	 */
	private Playlist loadSavedPlaylist(final String filename, final long maxAgeMillis)
	{
		final boolean debug = BuildConfig.DEBUG;
		if (debug)
		{
			String dbg_msg = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillis;
			DebugMessage.i(dbg_msg);
		}

		Playlist playlist = null;
		PlaylistSerializer
			ps = this.serializer;
		if (debug)
		{
			String dbg_msg = "Checking for playlist: " + filename;
			DebugMessage.i(dbg_msg);
		}

		// Stored in the field before reading so a cancel arriving on the main thread can reach it.
		this.serializer = ps = new PlaylistSerializer();
		if (ps != null)
		{
			try
			{
				long ageMillis;
				// The time is taken before the read so the read's duration does not count toward
				// the age.
				long nowMillis = System.currentTimeMillis();
				ps.read(this, filename);
				if (ps.isCancelled() || ps.isFailed())
				{
					// Leaves the status at LOADING. The caller's cancel check handles the
					// cancelled case; a failed read throws, and the catch sets ERROR_LOADING.
					return playlist;
				}
				ps = this.serializer;
				if (debug)
				{
					String dbg_msg =
						"mPlaylistSerializer ID = " + ps.id;
					DebugMessage.i(dbg_msg);
				}

				ageMillis = nowMillis - ps.timestamp;
				if (maxAgeMillis > 0
					&& (ageMillis < 0 || ageMillis > maxAgeMillis))
				{
					// playlist deemed stale
					if (debug)
					{
						String dbg_msg =
							"Playlist deemed stale, age: " +
							ageMillis +
							"ms, rejected: " +
							filename;
						DebugMessage.i(dbg_msg);
					}

					setStatus(PlaylistStatus.STALE);
				}
				else
				{
					playlist = ps.getPlaylist(this);
					if (debug)
					{
						String dbg_msg =
							"playlist ID = " + playlist.getId();
						DebugMessage.i(dbg_msg);
					}

					// playlist fresh, use it...
					if (debug)
					{
						String dbg_msg =
							"Playlist deemed fresh, age: " +
							ageMillis +
							"ms, loaded: " +
							filename;
						DebugMessage.i(dbg_msg);
					}

					setStatus(PlaylistStatus.FRESH);
				}
			}
			catch (FileNotFoundException e)
			{
				// a missing playlist file is reported as NOT_FOUND, not as an error
				 Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				// Any other I/O failure sets ERROR_LOADING and the method returns null.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, skips the write and falls through to
	 * ERROR_SAVING with an error broadcast. A successful write sets SAVED and broadcasts the
	 * filename.
	 */
	private void savePlaylist(final Playlist  playlist, final String filename)
	{
		final boolean debug = BuildConfig.DEBUG;
		if (debug)
		{
			String dbg_msg = "savePlaylist(), filename: " + filename;
			DebugMessage.i(dbg_msg);
			dbg_msg = "playlist: " + playlist;
			DebugMessage.i(dbg_msg);
		}

		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			if (debug)
			{
				String dbg_msg = "Saving playlist to: \"" + filename + "\"";
				DebugMessage.i(dbg_msg);
			}

			// Kept in the field so onDestroy can see it; while the status is SAVING, onDestroy
			// leaves it alone.
			PlaylistSerializer
				ps = this.serializer = new PlaylistSerializer(playlist);

			if (debug)
			{
				String dbg_msg = "playlist ID = " + playlist.getId();
				DebugMessage.i(dbg_msg);
				dbg_msg = "mPlaylistSerializer ID = " + ps.id;
				DebugMessage.i(dbg_msg);
			}

			if (ps == null)
			{
				return;
			}
			try
			{
				ps.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Returning here skips the shared tail below, which covers both bad arguments and
				// a failed write.
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sends the playlist and its filename; nothing is sent for a null playlist.
	 */
	private void broadcastLoaded(final Playlist playlist, final String filename)
	{
		if (BuildConfig.DEBUG)
		{
			String dbg_msg = "broadcastLoaded(), status: " + status;
			DebugMessage.i(dbg_msg);
		}

		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST,  playlist);
			intent.putExtra(EXTRA_FILENAME,  filename);
			sendBroadcast(intent);
		}
	}

	private void broadcastNotLoaded(final String filename)
	{
		if (BuildConfig.DEBUG)
		{
			String dbg_msg = "broadcastNotLoaded(), status: " + status;
			DebugMessage.i(dbg_msg);
		}

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	/**
	 * Carries the playlist and its ID, but not the filename.
	 */
	private void broadcastExpanded(final Playlist playlist, final String filename)
	{
		if (BuildConfig.DEBUG)
		{
			String dbg_msg = "broadcastExpanded(), status: " + status;
			DebugMessage.i(dbg_msg);
		}

		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(intent);
		}
	}

	private void broadcastSaved(final String filename)
	{
		if (BuildConfig.DEBUG)
		{
			String dbg_msg = "broadcastSaved(), status: " + status;
			DebugMessage.i(dbg_msg);
		}

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	/**
	 * Sent for cancellations as well as errors. The status name is always included; filename and
	 * playlist ID are added only when not null, so receivers must handle their absence.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		if (BuildConfig.DEBUG)
		{
			String dbg_msg = "broadcastError(), status: " + status;
			DebugMessage.i(dbg_msg);
		}

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously, so the static status helpers see the new value as soon as this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reads the status from preferences, so callers need only a context and no reference to the
	 * service.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status has been stored; valueOf throws IllegalArgumentException if
	 * the stored name matches no constant.
	 */
	private static PlaylistStatus getStatus(ContextWrapper context)
	{
		SharedPreferences
			prefs = context.getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);

			PlaylistStatus status = PlaylistStatus.UNKNOWN;
			if (prefs != null && prefs.contains("STATUS"))
			{
				status = PlaylistStatus.valueOf(
					prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
				if (BuildConfig.DEBUG)
				{
					String dbg_msg = "got Status from prefs: " + status;
					DebugMessage.i(dbg_msg);
				}
			}
			return status;
	}

	/**
	 * Private preferences file that holds the status shared between the service and the static
	 * helpers.
	 */
	static final String PREF_FILENAME =
		"com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager";

	// actions
	static final String
		ACTION_LOAD =
			"com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.action.LOAD";
	static final String
		ACTION_EXPAND =
			"com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE =
		"com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL =
		"com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.action.CANCEL";
	// extras
	static final String EXTRA_PLAYLIST =
		"com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST";
	static final String EXTRA_FILENAME =
		"com.mivorio.dev117207.app163584.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS =
		"com.mivorio.dev117207.app163584.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID =
		"com.mivorio.dev117207.app163584.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID =
		"com.mivorio.dev117207.app163584.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.mivorio.dev117207.app163584.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.mivorio.dev117207.app163584.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.mivorio.dev117207.app163584.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_PLAYLIST_ID =
		"com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_STATUS =
		"com.mivorio.dev117207.app163584.PlaylistManager.extra.STATUS";
	// broadcast filters
	static final String BROADCAST_PLAYLIST_LOADED =
		"com.mivorio.dev117207.app163584.Podcast1320" +
		".PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.mivorio.dev117207.app163584.Podcast1320" +
		".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.mivorio.dev117207.app163584.Podcast1320" +
		".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED =
		"com.mivorio.dev117207.app163584.Podcast1320" +
		".PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Used for every failure and cancellation, told apart by the status extra.
	 */
	static final String BROADCAST_PLAYLIST_ERROR =
		"com.mivorio.dev117207.app163584.Podcast1320" +
		".PlaylistManager.broadcast.ERROR";
}
