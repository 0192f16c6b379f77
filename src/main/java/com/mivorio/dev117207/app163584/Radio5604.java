/*
 * Screen that lists a radio playlist and drives playback by sending start intents to a bound
 * AudioService, while Radio5604_PlaylistManager loads, expands and saves the playlist in the
 * background. onCreate either builds the playlist from resource arrays or asks the manager for it.
 * onStart binds to the audio service and registers three receivers, which call back into the
 * static helpers here. onStop saves, unbinds and unregisters. The fields playlist, audioService,
 * statusText, seekBar and the track-info strings are shared with those receivers and with the
 * dialog callbacks. Shuffle and repeat choices go to a named preferences file, and scroll position
 * goes to the activity's own preferences.
 */
package com.mivorio.dev117207.app163584;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio5604 extends SherlockListActivity implements View.OnClickListener
{

	/**
	 * Builds "title (artist, album, year)", skipping empty parts and appending the URI for remote
	 * items. An item with no title is described by its URI alone. The result is always passed
	 * through the listening_to format. Example: title "Song", no artist, album "A", year "1999"
	 * gives "Song (A, 1999)". A null item formats an empty description.
	 */
	private String describeTrack(AudioItem item)
	{
		String desc = "";
		
		if (item != null)
		{
			desc = item.getTitle();

			if (desc != null && desc.length() > 0)
			{

				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;

				// The parenthesis is only opened when at least one of the three parts is present,
				// so a bare title gets no empty "()".
				if (haveArtist || haveAlbum || haveYear)
				{
					desc += " (";

					if (haveArtist)
					{
						desc += artist;

						if (haveAlbum)
						{
							desc += ", " + album;
						}

						if (haveYear)
						{
							desc += ", " + year;
						}
					}
					else
					{
						if (haveAlbum)
						{
							desc += album;

							if (haveYear)
							{
								desc += ", " + year;
							}
						}
						else
						{
							if (haveYear)
							{
								desc += year;
							}
						}
					}

					desc += ")";
				}
				
				// Remote items carry their URI after a space so the shared text points at the
				// stream.
				if (item.isRemote())
				{
					if (desc.length() > 0)
					{
						desc += " ";
					}
					
					desc += item.getUri();
				}
				
			}
			else
			{
				// With no title the URI becomes the whole description, and the remote-URI suffix
				// above is not added a second time.
				String fileName = item.getUri();
				
				if (fileName != null && fileName.length() > 0)
				{
					desc = item.getUri();
				}
				else
				{
					desc = "";
				}
			}
		}

		return getString(R.string.listening_to, desc);
	}

	/**
	 * -1 marks the style as not yet read; onCreate fills it once from ActionBarHelper and later
	 * calls reuse it.
	 */
	int actionBarStyle = -1;

	/**
	 * Sets the order on this screen's playlist and separately on the service's playlist, which may
	 * be a different object. It then stores the order's enum name under PLAYLIST_MODE and toasts
	 * only for a non-empty message.
	 */
	private void applyPlayOrder(PlayOrder playOrder, String toastMessage)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(playOrder);
		}

		Playlist servicePlaylist = null;

		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder(playOrder);
		}

		SharedPreferences prefs = null;

		// Same preference file and key namespace as applyRepeatMode, so both modes live side by
		// side.
		prefs = getSharedPreferences("com.mivorio.dev117207.app163584.AudioActivity", Context.MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playOrder.name());
				// commit writes synchronously, so the value is stored before any toast appears.
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}

	/**
	 * Mirror of applyPlayOrder for repeat mode. The service is told first, then this screen's
	 * playlist, and the enum name is stored under REPEAT_MODE.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String toastMessage)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = null;

		prefs = getSharedPreferences("com.mivorio.dev117207.app163584.AudioActivity", Context.MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}

	/**
	 * Runs BlinkTask repeatedly while playback is paused; stopBlink halts it and leaves the time
	 * label visible.
	 */
	RepeatingTimer blinkTimer = new RepeatingTimer(new BlinkTask(this));

	/**
	 * Package-visible so the receivers can move it. It is nulled in onStop and looked up again in
	 * resetProgress.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily in setCurrentTime; stopBlink and refreshPlayback need it non-null to act.
	 */
	TextView currentTimeView;

	private TextView titleView;

	private ImageView backgroundView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private CancelableTask loadTask;

	private View trackInfoView;

	/**
	 * Mirrors the text last sent to the title view, even when the view is missing. It is saved
	 * across recreation and compared with the no-track string by the receivers.
	 */
	String statusText;

	/**
	 * These fields hold the state of the track-info dialog (id 2). They are saved in
	 * onSaveInstanceState, restored in onCreate and drawn in onPrepareDialog.
	 */
	boolean showingTrackInfo;

	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	int trackInfoScrollY;

	/**
	 * Item whose details the progress dialog (id 3) is loading. It is saved as GettingTrackInfo,
	 * so a recreated screen reloads it with a zero max age.
	 */
	AudioItem pendingItem;

	/**
	 * Loader currently fetching track info. onDestroy cancels it, and the asset path clears it
	 * when the file cannot be opened.
	 */
	Cancelable cancelable;

	/**
	 * The playlist this screen shows. It may be null until the manager's load or expand broadcast
	 * arrives, so most users check it first.
	 */
	Playlist playlist;

	AudioService audioService;
	private Radio5604$AudioServiceReceiver audioReceiver;
	private Radio5604$SetRingtoneReceiver ringtoneReceiver;
	private Radio5604$PlaylistManagerReceiver playlistReceiver;

	boolean startPending;

	private Toast toast = null;

	/**
	 * bindRequested stops onStart from calling bindService again while a bind is pending. onStop
	 * resets both flags, but only unbinds when bound is true.
	 */
	boolean bound = false;
	private boolean bindRequested = false;

	/**
	 * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable listState;

	private MenuItem refreshItem;

	/**
	 * needRefreshAction keeps the refresh item in the options menu. progressWhenReady records a
	 * spinner request made before that item existed.
	 */
	private boolean needRefreshAction;
	private boolean progressWhenReady;

	private boolean playlistExpandable;

	/**
	 * These flags gate both adding the context menu entries and acting on them. Ringtone,
	 * notification and alarm start off, and share starts on.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;

	private boolean shareAllowed = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider.
	 */
	private boolean showShareAction = false;

	private boolean retainingInstance;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		SessionTracker.onBackPressed(this);
		// Recorded before super, whose default behaviour finishes the activity.
		super.onBackPressed();
	}

	/**
	 * Added to list positions to get playlist indexes. Nothing in this class assigns it, so with
	 * its default of 0 list positions equal playlist indexes.
	 */
	private int listOffset;

	/**
	 * Hands the item to SetRingtoneService as the given sound type after several checks. External
	 * storage must be mounted, a playlist must exist, the index must be valid, and the item must
	 * not be a live stream. Each failure shows a long toast instead. The outcome comes back as a
	 * broadcast to the ringtone receiver.
	 */
	private void setAsSound(int position, int ringtoneType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = null;

				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}

				if (item != null)
				{
					// A live stream has no fixed file to install, so the type name is put into the
					// refusal message.
					if (item.isLiveStream())
					{
						String soundType = getSoundTypeName(ringtoneType);

						String msg = getString(R.string.unable_to_set_live_stream, soundType);

						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
					else
					{
						TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

						// Without a telephony manager the device is treated as a phone
						boolean telephonyEnabled = !(tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);

						// Only the ringtone type needs telephony. A device reporting
						// PHONE_TYPE_NONE can still set a notification or alarm sound.
						if (telephonyEnabled || ringtoneType != RingtoneManager.TYPE_RINGTONE)
						{
							Intent service = new Intent(this, SetRingtoneService.class);
							service.putExtra("com.mivorio.dev117207.app163584.SetRingtoneService.AUDIO_ITEM", item);
							service.putExtra("com.mivorio.dev117207.app163584.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							service.putExtra("com.mivorio.dev117207.app163584.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(service);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String soundType = getSoundTypeName(ringtoneType);

			String msg = getString(R.string.unable_to_set_no_external_storage, soundType);

			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Created with the activity on the main thread. onPrepareDialog posts its error and no-track
	 * runnables here so they run after preparation returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Reuses one Toast so quick successive messages replace each other instead of queuing; null or
	 * empty messages are ignored.
	 */
	private void showToast(final String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Play, pause and stop each send the matching service action as a start intent. Previous and
	 * next go through the service only when it holds this playlist; otherwise they just move this
	 * playlist's cursor and redraw. The shuffle box toggles the order, and the repeat box cycles
	 * OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();

			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// The service is pointed at this playlist before the play intent is sent, so
					// the index below refers to this list.
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(3);

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist the service is asked for index 0.
					intent.putExtra("com.mivorio.dev117207.app163584.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev117207.app163584.extra.PLAYER_TYPE", 3);

					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// isPlaylistPlaying is only true with a non-null service, so audioService is safe
				// to use in this branch.
				if (isPlaylistPlaying())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToPrevious();

						BaseAdapter adapter = (BaseAdapter)getListAdapter();

						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next)
			{
				if (isPlaylistPlaying())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToNext(AdvanceMode.MANUAL);

						BaseAdapter adapter = (BaseAdapter)getListAdapter();

						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Anything other than SEQUENTIAL, including a service-supplied order, flips to
				// SEQUENTIAL.
				PlayOrder playOrder = currentPlayOrder();

				if (playOrder == PlayOrder.SEQUENTIAL)
				{
					applyPlayOrder(PlayOrder.SHUFFLE, "Shuffle is on.");
				}
				else
				{
					applyPlayOrder(PlayOrder.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// A missing playlist counts as OFF, so the first tap always asks for ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch (repeatMode)
				{
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * The item id carries the raw adapter position, because onCreateContextMenu passes it as the
	 * id, and the group id selects the action. Groups 1 to 4 and 6 match the entries built there.
	 * Groups 11 to 19 download, cancel, play, pause, stop, restart or delete. An id of -1 and
	 * unknown groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int position = item.getItemId();

		if (position != -1)
		{
			// Converts the list position back to a playlist index, the same way
			// onCreateContextMenu did.
			position += listOffset;

			// The group id identifies the context menu action
			switch (item.getGroupId())
			{
				case 1:
				{
					if (ringtoneAllowed)
					{
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
				}
				break;

				case 2:
				{
					if (notificationAllowed)
					{
						setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
				}
				break;

				case 3:
				{
					if (alarmAllowed)
					{
						setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
				}
				break;

				case 4:
				{
					// Share builds a plain-text ACTION_SEND from describeTrack, and the intent is
					// only launched when every check passed.
					Intent shareIntent = null;

					if (shareAllowed)
					{
						if (playlist != null)
						{
							AudioItem selItem = playlist.getItem(position);

							if (selItem != null)
							{
								String shareText = describeTrack(selItem);

								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, ActionBarHelper.getActivityLabel(this, actionBarStyle));
								}

								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}

					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;

				case 6:
				{
					if (playlist != null)
					{
						AudioItem trackInfoItem = playlist.getItem(position);

						if (trackInfoItem != null)
						{
							trackInfoItem.isLiveStream();

							// onPrepareDialog for id 3 reads pendingItem to choose and start a
							// loader, so it must be set before showDialog.
							pendingItem = trackInfoItem;

							showDialog(3);
						}
					}
				}
				break;

				case 11:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);

						// Only downloadable, non-live items are fetched. Group 11 asks for
						// autoplay after download and group 12 does not.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLiveStream())
						{
							// A bound cache service is called directly; otherwise an explicit
							// DOWNLOAD intent carries the URI and autoplay flag to
							// AudioCacheService.
							if (cacheService != null)
							{
								cacheService.download(audioItem.getUri(), false, true);
							}
							else
							{
								Intent cacheServiceIntent = new Intent("com.mivorio.dev117207.app163584.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								cacheServiceIntent.putExtra("com.mivorio.dev117207.app163584.extra.FROM_URI", audioItem.getUri());
								cacheServiceIntent.putExtra("com.mivorio.dev117207.app163584.extra.AUTOPLAY", true);
								startService(cacheServiceIntent);
							}
						}
					}
				}
				break;

				case 12:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLiveStream())
						{
							if (cacheService != null)
							{
								cacheService.download(audioItem.getUri(), false, false);
							}
							else
							{
								Intent cacheServiceIntent = new Intent("com.mivorio.dev117207.app163584.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								cacheServiceIntent.putExtra("com.mivorio.dev117207.app163584.extra.FROM_URI", audioItem.getUri());
								cacheServiceIntent.putExtra("com.mivorio.dev117207.app163584.extra.AUTOPLAY", false);
								startService(cacheServiceIntent);
							}
						}
					}
				}
				break;

				case 13:
				{
					// Cancelling needs the bound cache service; there is no intent fallback as for
					// download and delete.
					if (playlist != null && cacheService != null)
					{
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null)
						{
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;

				// Both groups start the chosen track the same way a list tap does.
				case 14:
				case 15:
				{
					playTrack(position);
				}
				break;

				// Acts only when the service holds this playlist and the chosen row is its current
				// track; it then sets play-on-ready and sends the pause action.
				case 16:
				{
					boolean sameTrack = false;

					if (audioService != null && playlist != null)
					{
						sameTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					}

					if (sameTrack)
					{
						audioService.setPlayerType(3);
						audioService.setPlayOnReady(true);

						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

				case 17:
				{
					boolean sameTrack = false;

					if (audioService != null && playlist != null)
					{
						sameTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					}

					if (sameTrack)
					{
						audioService.setPlayerType(3);
						audioService.setPlayOnReady(true);

						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

				// Restart seeks the service to 0 when the row is the current track, and stores 0
				// under the item's URI in the cache service when one is bound. The list redraws if
				// either happened.
				case 18:
				{
					if (audioService != null && playlist != null)
					{
						boolean needRefresh = false;

						boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

						if (sameTrack)
						{
							audioService.setPlayerType(3);
							audioService.setPlayOnReady(true);
							audioService.seekTo(0);
							needRefresh = true;
						}

						if (cacheService != null)
						{
							cacheService.putInt(playlist.getItemUri(position), 0);
							needRefresh = true;
						}

						if (needRefresh)
						{
							BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();

							if (baseAdapter != null)
							{
								baseAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;

				// Delete removes the cached file through the bound service, or sends a DELETE
				// intent with the URI when unbound.
				case 19:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null)
						{
							if (cacheService != null)
							{
								cacheService.deleteCachedFile(audioItem.getUri());
							}
							else
							{
								Intent cacheServiceIntent = new Intent("com.mivorio.dev117207.app163584.AudioCache.action.DELETE", null, this, AudioCacheService.class);
								cacheServiceIntent.putExtra("com.mivorio.dev117207.app163584.extra.FROM_URI", audioItem.getUri());
								startService(cacheServiceIntent);
							}
						}
					}
				}
				break;

				default:
					return super.onContextItemSelected(item);
			}
		}
		else
		{
			return super.onContextItemSelected(item);
		}

		// Reached by every listed group, so they report the menu item as consumed even when a
		// guard skipped the action.
		return true;
	}

	/**
	 * May be null whenever the cache service is not bound; every user here checks before calling
	 * it.
	 */
	AudioCacheService cacheService;
	boolean cacheServiceBound;

	void clearCacheService()
	{
		cacheService = null;
	}

	static String getLogTag()
	{
		return "Radio5604";
	}

	/**
	 * Maps a RingtoneManager type to its display name. Other values throw
	 * IllegalArgumentException, but the ringtone, notification and alarm types that setAsSound
	 * receives are all covered.
	 */
	private String getSoundTypeName(int type)
	{
		String typeName = null;
		
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				typeName = getString(R.string.ringtone);
			}
			break;

			case RingtoneManager.TYPE_ALARM:
			{
				typeName = getString(R.string.alarm_sound);
			}
			break;

			case RingtoneManager.TYPE_NOTIFICATION:
			{
				typeName = getString(R.string.notification_sound);
			}
			break;

			default:
			{
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		
		return typeName;
	}

	/**
	 * Both connections hold this activity. audioConnection is used by bindService in onStart and
	 * playTrack, and released by unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new PlaybackConnection(this);

	private ServiceConnection cacheConnection = new CacheConnection(this);

	/**
	 * Replaced in onStart with the value from PodcastPreferences.
	 */
	private PlayMode playMode = PlayMode.STREAM;

	boolean blinkState = false;

	/**
	 * Inflates the radio controls into the stub, wires the buttons and action bar, registers the
	 * list for context menus, and restores saved dialog and status state. It then picks where the
	 * playlist comes from. SessionTracker and StartupHelper are notified last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);

			// NO_ID lets the inflated layout keep its own id, so findViewById for the play, pause
			// and stop buttons still works.
			stub.setInflatedId(ViewStub.NO_ID);

			View inflatedStub = stub.inflate();

			if (inflatedStub == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up only if not already held; updatePlayPauseButtons uses the same
		// lazy lookup.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}

		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		
		// Read once per instance; onStart reuses the value to restore the action bar mode.
		if (actionBarStyle == -1)
		{
			actionBarStyle = ActionBarHelper.getActionBarMode(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false);
			ActionBarHelper.setActionBarMode(actionBar, actionBarStyle);
		}

		boolean alreadyHadTrackInfo = false;


		ListView listView = getListView();

		registerForContextMenu(listView);

		backgroundView = (ImageView)findViewById(R.id.background_image);

		if (backgroundView != null)
		{
			ImageLoader.setImage(backgroundView, getResources(), R.drawable.radio5604_background_image);
		}


		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

			// True when the screen was recreated while track info was loading or showing; that
			// forces a fresh playlist load below.
			alreadyHadTrackInfo = pendingItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Restoring the status text immediately puts the last message back in the title view
			// before the service reconnects.
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null)
			{
				setStatusText(statusText);
			}

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");		
		}

		// If the manager is idle, an expandable playlist is requested with a LOAD intent, and a
		// fixed one is built from the resource arrays right away. If the manager is already
		// loading, this screen only waits for its broadcast. The flags are set on a fresh start,
		// and the spinner is shown when an expansion is running.
		if (!Radio5604_PlaylistManager.isLoading(this)) {
			
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio5604_track_types, R.array.Radio5604_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// One day is 86,400,000 ms, so a saved playlist younger than that may be reused.
				long maxAge = DateUtils.DAY_IN_MILLIS;
				
				// A zero max age is sent when track info was involved.
				if (showingTrackInfo || alreadyHadTrackInfo)
				{
					maxAge = 0;
				}
				
				Intent loadIntent = new Intent("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.action.LOAD", null, this, Radio5604_PlaylistManager.class);
				loadIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILENAME", "Radio5604_playlist.json");
				loadIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(loadIntent);
			}
			else {
				
				// Fixed playlist built from the four resource arrays, with automatic expansion,
				// the current play order and repeat off.
				playlist = new PlaylistBuilder(this)
					.setId("Radio5604/radio_playlist_163584_117207_5604")
					.setTracks(
						this,
						R.array.Radio5604_track_files,
						R.array.Radio5604_track_titles,
						R.array.Radio5604_track_descriptions,
						R.array.Radio5604_track_types
					)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(currentPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityClassName(getClass().getName())
				.build();

				// Sets or updates the adapter and restores the saved scroll position.
				updateList(listView);
				
			}
		}
		else {
			
			// A recreated screen keeps the flags restored from the bundle; only a fresh start
			// recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio5604_track_types, R.array.Radio5604_track_files);
				needRefreshAction = playlistExpandable;
			}
		
			if (Radio5604_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		SessionTracker.onCreate();

		StartupHelper.start(this);
	}

	/**
	 * Builds the header and one entry per allowed action. Each entry's item id is the raw adapter
	 * position, and the offset is re-applied when the item is selected. An invalid index adds no
	 * entries at all.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		// The cast holds because only the list view is registered for context menus in onCreate.
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int position = adapterMenuInfo.position;
		position += listOffset;

		if (playlist != null && playlist.isValidIndex(position))
		{
			final AudioItem item = playlist.getItem(position);

			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists; the sound and share entries
				// depend on the permission flags alone.
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed)
			{
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationAllowed)
			{
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmAllowed)
			{
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed)
			{
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about box and dialog 3 is an indeterminate progress dialog whose cancel
	 * listener stops the lookup. Dialog 2 builds the track-info view once and keeps it in
	 * trackInfoView, because onPrepareDialog fills it each time the dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;

			case 2:
				// Inflated without a parent because AlertDialog.Builder.setView attaches it.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this))
					.create();
				break;

			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);

				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener(this));
				dialog = progressDialog;
				break;

			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Prefers the service's now-playing text, ignoring the no-track string, and appends the URI of
	 * a remote current item. Otherwise it describes this playlist's current item. If everything is
	 * empty it falls back to the activity label. Example: now-playing "Jazz FM" for a remote item
	 * at u gives listening_to("Jazz FM") + " " + u.
	 */
	private Intent buildShareIntent()
	{
		String shareText = "";

		if (audioService != null && audioService.hasCurrentTrack())
		{
			String nowPlayingText = audioService.getNowPlayingText();

			// A no-track message is not worth sharing, so the text stays empty and may end up as
			// just the URI.
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
			{
				shareText = getString(R.string.listening_to, nowPlayingText);
			}

			AudioItem curItem = audioService.getCurrentItem();

			if (curItem != null)
			{
				if (curItem.isRemote())
				{
					if (shareText.length() > 0)
					{
						shareText += " ";
					}

					shareText += curItem.getUri();
				}
			}

		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			// Used only when the service has no current track and this playlist has a current
			// index.
			AudioItem item = playlist.getCurrentItem();

			shareText = describeTrack(item);
		}

		// Guarantees the share text is never empty.
		if (shareText.length() == 0)
		{
			shareText = getString(R.string.listening_to, ActionBarHelper.getActivityLabel(this, actionBarStyle));
		}

		Intent result = new Intent(android.content.Intent.ACTION_SEND);

		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, shareText);

		return result;
	}

	/**
	 * Share gets a ShareActionProvider only when showShareAction is set; otherwise the item is
	 * removed. The refresh item is kept only when needRefreshAction is true, and its reference is
	 * held for the spinner.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction)
		{
			MenuItem item = menu.findItem(R.id.share);

			if (item != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(buildShareIntent());
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu, false);

		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);

			// Applies a spinner requested by showProgress before this menu existed.
			if (progressWhenReady)
			{
				showProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}


		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Posted one second after refreshPlayback whenever the service is playing, to advance the time
	 * label.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);

	/**
	 * Cancels any track-info load still running and drops the service, pending item and background
	 * image references.
	 */
	@Override
	protected void onDestroy()
	{
		SessionTracker.onDestroy();

		super.onDestroy();

		if (cancelable != null)
		{
			cancelable.cancel(true);
			cancelable = null;
		}

		pendingItem = null;

		audioService = null;

		// Both the image and background drawables are cleared so the view no longer holds the
		// large background bitmap.
		if (backgroundView != null)
		{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}


	}

	/**
	 * Creates the PlaylistAdapter on first use and otherwise swaps its playlist. It then restores
	 * the scroll saved by savePreferences; with nothing saved, 0 and 0 show the top of the list.
	 */
	private void updateList(ListView listView) {
		
		if (listView != null) {


			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist));
			}
			else {

				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {

				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);

				// listTop is a pixel offset, so a row left partly scrolled off the top comes back
				// the same way.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
		}
	}

	/**
	 * Static bridge used by the playlist receiver.
	 */
	static void refreshList(Radio5604 activity, ListView listView)
	{
		activity.updateList(listView);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int index = position + listOffset;

		// Guards against a negative index when the offset is applied.
		if (index >= 0)
		{
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the scroll position and re-expands the playlist. Stop sends the service's stop
	 * action, and share launches buildShareIntent. Repeat items count as handled only when a
	 * playlist exists. Anything not handled goes to ActionBarHelper and then to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			case R.id.refresh:
			{
				savePreferences();
				expandPlaylist();
				handled = true;
			}
			break;

			case R.id.stop:
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}

				handled = true;
			}
			break;

			case R.id.goto_current_track:
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				handled = true;
			}
			break;

			case R.id.share:
			{
				startActivity(buildShareIntent());

				handled = true;
			}
			break;

			// handled is left false, so after the order is applied the item is also offered to
			// ActionBarHelper and super.
			case R.id.shuffle_mode_on:
			{
				applyPlayOrder(PlayOrder.SHUFFLE, null);
			}
			break;

			case R.id.shuffle_mode_off:
			{
				applyPlayOrder(PlayOrder.SEQUENTIAL, null);
			}
			break;

			case R.id.repeat_mode_off:
			{
				if (playlist != null)
				{
					applyRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
			}
			break;

			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
			}
			break;

			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
			}
			break;
		}

		if (!handled && !ActionBarHelper.handleMenuItem(this, item))
		{
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Saves the scroll position, playback state and current index every time the screen leaves the
	 * foreground.
	 */
	@Override
	protected void onPause()
	{
		SessionTracker.pauseSession();
		SessionTracker.onPause();

		super.onPause();

		savePreferences();

		retainingInstance = false;
	}

	/**
	 * For dialog 2 each field is written. The title falls back to a placeholder, and an empty
	 * optional field hides its heading, divider and value. For dialog 3 a loader is picked by item
	 * kind and held in cancelable for onDestroy.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == 2)
		{
			// When the dialog is not meant to show info, or its view does not exist yet, the
			// fields keep whatever they showed before.
			if (!showingTrackInfo || trackInfoView == null)
			{

			}
			else
			{
				TextView valueView;
				View headingView;
				View lineView;

				String value;

				valueView = (TextView)trackInfoView.findViewById(R.id.title_text);
				value = trackInfoTitle;

				if (valueView != null)
				{
					if (value != null && value.length() > 0)
					{
						valueView.setText(value);
					}
					else
					{
						valueView.setText(getString(R.string.track_has_no_title));
					}
				}


				headingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				valueView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				value = trackInfoArtist;

				if (value != null && value.length() > 0)
				{
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (valueView != null)
					{
						valueView.setText(value);
						valueView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}


				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				valueView = (TextView)trackInfoView.findViewById(R.id.album_text);
				value = trackInfoAlbum;

				if (value != null && value.length() > 0)
				{
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (valueView != null)
					{
						valueView.setText(value);
						valueView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}



				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				valueView = (TextView)trackInfoView.findViewById(R.id.year_text);
				value = trackInfoYear;

				if (value != null && value.length() > 0)
				{
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (valueView != null)
					{
						valueView.setText(value);
						valueView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}


				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				valueView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				value = trackInfoShoutcast;

				if (value != null && value.length() > 0)
				{
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (valueView != null)
					{
						valueView.setText(value);
						valueView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}


				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				valueView = (TextView)trackInfoView.findViewById(R.id.description_text);
				value = trackInfoDescription;

				if (value != null && value.length() > 0)
				{
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (valueView != null)
					{
						valueView.setText(value);
						valueView.setVisibility(View.VISIBLE);

						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

						if (sv != null)
						{
							// Posted so the scroll view scrolls only after the new description has
							// been laid out.
							sv.post(new ScrollToEndRunnable(this, sv));
						}
					}
				}
				else
				{
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{

			// With no pending item, a NoTrackRunnable is posted instead of starting a loader.
			if (pendingItem != null)
			{
				AudioItem item = pendingItem;

				// Live streams are queried by URL, asset tracks through a file descriptor, and
				// other items through the file loader.
				if (item.isLiveStream())
				{
					pendingItem = item;
					MetadataCallback callback = new MetadataCallback(this, item);

					UrlTrackInfoLoader loader = new UrlTrackInfoLoader(callback);

					cancelable = loader;

					loader.execute(item.getUri());
				}
				else
				{
					pendingItem = item;

					TrackInfoCallback callback = new TrackInfoCallback(this, item);

					if (item.isAsset())
					{
						MetadataLoadTask task = new MetadataLoadTask(callback);

						cancelable = task;

						try
						{
							String filepath = item.getUri();

							String audioFolder = playlist != null ? playlist.getFolder() : null;

							// An asset inside a playlist folder gets the folder as a prefix:
							// folder "audio" and URI "a.mp3" open "audio/a.mp3".
							if (audioFolder != null && !"".equals(audioFolder))
							{
								filepath = audioFolder + "/" + filepath;
							}

							task.execute(getAssets().openFd(filepath));
						}
						catch (IOException e)
						{
							// On an open failure the loader and pending item are cleared, and the
							// error runnable is posted so it runs after this call returns.
							e.printStackTrace();

							cancelable = null;

							pendingItem = null;

							if (handler != null)
							{
								handler.post(new TrackInfoErrorRunnable(this, item));
							}
						}
					}
					else
					{
						FileTrackInfoLoader task = new FileTrackInfoLoader(callback);

						cancelable = task;

						task.execute(item.getUri());
					}
				}
			}
			else
			{
				if (handler != null)
				{
					handler.post(new NoTrackRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Session restarts are only reported for expandable playlists.
		if (playlistExpandable)
		{
			SessionTracker.onRestart();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, when the list view exists and can take it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		SessionTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves list scroll, the track-info dialog state and text, spinner and refresh flags, and the
	 * status text, for onCreate to read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();

		outState.putParcelable("listState", listState);

		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is captured only while the dialog is showing; otherwise the
		// last stored value is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}


		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Starts the blinking time label while paused; it needs only the timer.
	 */
	static void startBlink(Radio5604 activity)
	{
		if (activity.blinkTimer != null)
		{
			activity.blinkTimer.start();
		}
	}

	/**
	 * Stops the timer and forces the time label visible, acting only when the label has already
	 * been found.
	 */
	static void stopBlink(Radio5604 activity)
	{
		if (activity.blinkTimer != null && activity.currentTimeView != null)
		{
			activity.blinkTimer.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the spinner in the refresh item if the menu exists. Otherwise it sets
	 * progressWhenReady so onCreateOptionsMenu shows it later.
	 */
	private void showProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);

			progressWhenReady = false;
		}
		else
		{
			progressWhenReady = true;
		}
	}

	/**
	 * Clears the spinner and the pending request, so a menu created later will not show it.
	 */
	final void hideProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}

		progressWhenReady = false;
	}

	/**
	 * Order comes from this playlist first, then from the service, and is SEQUENTIAL when neither
	 * exists.
	 */
	final PlayOrder currentPlayOrder() {
		
		PlayOrder playOrder = null;
		
		if (playOrder == null)
		{
			if (playlist != null)
			{
				playOrder = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				playOrder = audioService.getPlayOrder();
			}
			else
			{
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		
		return playOrder;
	}

	/**
	 * Sends the manager an empty playlist with this screen's id, together with the resource array
	 * ids and file name. The manager fills and saves it, then broadcasts PLAYLIST_EXPANDED. The
	 * spinner runs until the receiver hides it.
	 */
	final void expandPlaylist() {

		Intent expandIntent = new Intent("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.action.EXPAND", null, this, Radio5604_PlaylistManager.class);
		
		Playlist playlist = new PlaylistBuilder(this)
			.setId("Radio5604/radio_playlist_163584_117207_5604")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlayOrder(currentPlayOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setActivityClassName(getClass().getName())
		.build();
		
		if (playlist != null)
		{
			expandIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST", playlist);
			expandIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILES_RES_ID", R.array.Radio5604_track_files);
			expandIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio5604_track_titles);
			expandIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio5604_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio5604_track_types);
			expandIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILENAME", "Radio5604_playlist.json");
			expandIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			ListView listView = getListView();

			updateList(listView);
		}
	}

	/**
	 * True when the service holds a playlist that isSamePlaylist matches against this one, whether
	 * or not audio is actually playing.
	 */
	final boolean isPlaylistPlaying() {

		return
			audioService != null &&
			playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist())
		;
	}

	/**
	 * Hands the service the given playlist and type 3 while keeping the service's current track.
	 * When the service holds a different object of the same playlist, the current index is carried
	 * over and the playback state is copied. When it holds some other playlist, nothing changes.
	 * When it holds none, the playlist is simply handed over.
	 */
	static void syncPlaylist(Radio5604 activity, Playlist playlist) {
		
		if (activity.audioService != null && playlist != null) {
			
			Playlist serviceList = activity.audioService.getPlaylist();
			
			if (serviceList != null) {
				
				// Equal lists need no index carry-over; only the playback state is copied below.
				if (!serviceList.equals(activity.playlist)) {
					
					if (!serviceList.isSamePlaylist(playlist)) {
						return;
					}

					int oldIndex = serviceList.getCurrentIndex();

					// The service list's index is trusted only if it points at the service's
					// current item. Otherwise that item is searched for in the new list, by
					// identity first and then by URI. Example: index 4 holds X but the service
					// plays Y, and Y sits at 7 in the new list, so the current index becomes 7.
					if (oldIndex == -1 || !AudioItem.sameItem(serviceList.getItem(oldIndex), activity.audioService.getCurrentItem()))
					{
						AudioItem oldItem = activity.audioService.getCurrentItem();

						if (oldItem != null) {
							oldIndex = playlist.indexOf(oldItem);
							
							if (oldIndex == -1) {
								// Try identification by location
								oldIndex = playlist.indexOfUri(oldItem.getUri());
							}
						}
						else {
							oldIndex = -1;
						}
					}
					
					// An index not found in the new list leaves its current index as it was.
					if (playlist.isValidIndex(oldIndex)) {
						playlist.setCurrentIndex(oldIndex);
					}
				}
				
				playlist.setPlaybackState(
					activity.audioService.getPlaybackState()
				);
			}
			
			activity.audioService.setPlaylist(playlist);

			activity.audioService.setPlayerType(3);
		}
	}

	/**
	 * Stores the first visible row and its pixel top, plus the playback state name and current
	 * index when a playlist exists. Example: row 12 scrolled 30 px above the top saves listIndex
	 * 12 and listTop -30.
	 */
	private void savePreferences() {
		
		int listIndex = getListView().getFirstVisiblePosition();

		View firstChild = getListView().getChildAt(0);

		// An empty list has no child, so the offset falls back to 0.
		int listTop = firstChild == null
					  ? 0
					  : firstChild.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {

			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {

				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null)
				{
					editor.putString(
						"playerState",
						playlist.getPlaybackState().name()
					);

					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Makes the index current, then tells the service to play it with play-on-ready. If not yet
	 * bound, it binds using the same play intent; otherwise it refreshes the controls now.
	 */
	private void playTrack(int index) {
		
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		// Reads the adapter at the playlist index, which relies on list positions equal to
		// playlist indexes; the adapter must already be set.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);

		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(3);
				
				audioService.setPlayOnReady(true);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev117207.app163584.extra.TRACK_INDEX", index);
				startService(intent);

				// A null titleView makes refreshPlayback look the view up again and rewrite the
				// now-playing text.
				titleView = null;

				if (!bound)
				{
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					refreshPlayback();
				}
			}
		}
	}

	/**
	 * Acts only while the service holds this playlist. It writes now-playing text when titleView
	 * was dropped, and sets the time label from getPosition, where -1 shows 0:00. It schedules
	 * progressUpdater after one second when playing, and finally syncs the play/pause buttons.
	 */
	final void refreshPlayback() {
		
		if (audioService != null && isPlaylistPlaying()) {
			
			if (audioService.hasCurrentTrack()) {
				
				if (titleView == null)
				{
					setStatusText(audioService.getNowPlayingText());
				}

				// The value comes from getPosition; -1 means no position is known yet.
				int duration = audioService.getPosition();

				if (duration != -1)
				{
					setCurrentTime(TimeFormatter.formatTime(duration));
				}
				else
				{
					setCurrentTime("0:00");
				}

				if (audioService.isPlaying() && currentTimeView != null)
				{
					currentTimeView.postDelayed(progressUpdater, 1000);
				}

			}
			else
			{
				setCurrentTime("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Looks up the label on first use; a missing label silently skips the update.
	 */
	private void setCurrentTime(String currentTime)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	private void setStatusText(String nowPlayingText)
	{
		// Stored before the view lookup, so the text survives in saved state even without a title
		// view.
		statusText = nowPlayingText;

		if (titleView == null)
		{
			titleView = (TextView)findViewById(R.id.track_title);
		}

		if (titleView != null) {
			titleView.setText(nowPlayingText);
		}
	}

	/**
	 * Static bridge for the audio receiver's position updates.
	 */
	static String formatPosition(int position)
	{
		return TimeFormatter.formatTime(position);
	}

	static void showCurrentTime(Radio5604 activity, String currentTime)
	{
		activity.setCurrentTime(currentTime);
	}

	static void showStatusText(Radio5604 activity, String nowPlayingText)
	{
		activity.setStatusText(nowPlayingText);
	}

	static void updatePlayPause(Radio5604 activity, boolean isPlaying)
	{
		activity.updatePlayPauseButtons(isPlaying);
	}

	/**
	 * Looks the seek bar up again because onStop nulls it, then zeroes both the bar and the time
	 * label.
	 */
	static void resetProgress(Radio5604 activity)
	{
		if (activity.seekBar == null)
		{
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}

		if (activity.seekBar != null)
		{
			activity.seekBar.setProgress(0);
		}

		activity.setCurrentTime("0:00");
	}

	/**
	 * True only with a bound cache service, a non-empty location and an existing file at the path
	 * the service gives for it.
	 */
	static boolean isCached(Radio5604 activity, String location)
	{
		return activity.cacheService != null && location != null && location.length() > 0
				&& new File(activity.cacheService.getPath(location)).exists();
	}

	/**
	 * These helpers clear one field each and return null or 0.
	 */
	static AudioItem clearPendingItem(Radio5604 activity)
	{
		activity.pendingItem = null;
		return null;
	}

	static int resetTrackInfoScroll(Radio5604 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Loaded and expanded playlists always start with repeat off.
	 */
	static RepeatMode defaultRepeatMode()
	{
		return RepeatMode.OFF;
	}

	static Cancelable clearTrackInfoTask(Radio5604 activity)
	{
		activity.cancelable = null;
		return null;
	}

	static Cancelable clearTrackLookup(Radio5604 activity)
	{
		activity.trackLookup = null;
		return null;
	}

	Cancelable trackLookup;

	/**
	 * Restores the action bar mode and reads the play mode. It binds to AudioService with the
	 * START action and player type 3 unless bound or pending. It registers each of the three
	 * receivers once, then refreshes the controls.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		SessionTracker.onStart();

		ActionBar actionBar = getSupportActionBar();

		ActionBarHelper.restoreActionBarMode(actionBar, actionBarStyle);

		playMode = PodcastPreferences.getPlayMode(this);

		if (!bound && !bindRequested)
		{
			bindRequested = true;

			Intent intent = new Intent("com.mivorio.dev117207.app163584.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev117207.app163584.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The null checks keep each receiver from being registered twice; onStop unregisters them
		// and nulls the fields.
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev117207.app163584.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev117207.app163584.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev117207.app163584.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev117207.app163584.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev117207.app163584.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Radio5604$AudioServiceReceiver(this);

			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev117207.app163584.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev117207.app163584.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio5604$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Radio5604$PlaylistManagerReceiver(this);

			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Redraws the controls from any service already bound.
		refreshPlayback();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving, cancels the load task,
	 * unbinds, and unregisters the receivers. It then drops cached views and hides the spinner.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable && !Radio5604_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}

		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		if (bound)
		{
			unbindService(audioConnection);

			bound = false;
			bindRequested = false;
		}

		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Dropped views are looked up again lazily the next time they are needed.
		titleView = null;
		seekBar = null;

		hideProgress();

		SessionTracker.onStop();
	}

	/**
	 * Sends the current playlist object to the manager's SAVE action under the same file name used
	 * for loading.
	 */
	final void savePlaylist()
	{
		Intent saveIntent = new Intent("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.action.SAVE", null, this, Radio5604_PlaylistManager.class);
		
		saveIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILENAME", "Radio5604_playlist.json");
		saveIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST", playlist);
		
		startService(saveIntent);
	}

	/**
	 * The pause button shows and play hides only when playback is on and the service holds this
	 * playlist. If another playlist is playing, play stays visible.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		
		boolean myPlaylistIsPlaying = isPlaying && isPlaylistPlaying();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (myPlaylistIsPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (myPlaylistIsPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

}
