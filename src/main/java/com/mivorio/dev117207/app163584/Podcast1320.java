/*
 * The episode list screen of one podcast: it shows a playlist that is either built from resource
 * arrays or loaded and expanded by the playlist manager service, and lets the user play, download,
 * rewind, delete, share and inspect tracks. Playback goes through a bound AudioService and caching
 * through a bound AudioCacheService, both bound in onStart and unbound in onStop, while four
 * broadcast receivers registered in onStart write service events back into fields of this class.
 * The playlist field is the shared state: receivers replace it, syncPlaylistWithService hands it
 * to the player and restoreListState binds it to the list adapter. The list scroll position and
 * the track info dialog contents survive restarts through preferences and the instance state
 * bundle.
 */
package com.mivorio.dev117207.app163584;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

/**
 * The activity is also the click listener for the play, pause, stop, previous, next, shuffle and
 * repeat controls, told apart by view id in onClick.
 */
public class Podcast1320 extends SherlockListActivity implements View.OnClickListener {

    /**
     * The playlist on screen; null until it is built or delivered by the playlist manager, and
     * replaced in place by the playlist manager receiver, so most paths check it for null first.
     */
    Playlist playlist;

    /**
     * Started when the cache LOADED broadcast arrives; cancelled and cleared in onStop.
     */
    CacheLoadTask cacheLoadTask;

    private View trackInfoView;

    /**
     * -1 means not read yet; onCreate fills it from ActionBarHelper once and later calls reuse it
     * for the action bar and the activity label.
     */
    int themeId = -1;

    /**
     * Re-read from preferences on each onStart.
     */
    private PlayMode playMode = PlayMode.STREAM;

    /**
     * One toast reused for repeat mode messages, so a quick second tap replaces the text instead
     * of queuing another toast.
     */
    private Toast toast = null;

    /**
     * audioServiceBound and audioServiceStarting together keep startAudioService and playTrack
     * from binding twice: starting is set before bindService, and both are cleared when onStop
     * unbinds.
     */
    boolean audioServiceBound = false;
    private boolean audioServiceStarting = false;

    /**
     * Null until the service connection delivers it and again after onDestroy; callers test it
     * before use.
     */
    AudioService audioService;
    /**
     * audioCacheBinding is set before bindService in onStart so a second onStart before the
     * connection arrives does not bind again; onStop clears both flags when it unbinds.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    AudioCacheService audioCacheService;
    CacheStore cacheStore;

    /**
     * Nulled in onStop; the audio service receiver drops position updates while it is null.
     */
    SeekBar progressSeekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Last text passed to setTrackTitle, saved in the instance state and shown again by onCreate.
     */
    private String statusText;

    /**
     * Each receiver is created and registered in onStart only when its field is null, and
     * unregistered and nulled in onStop, so it is registered at most once per start.
     */
    private Podcast1320$AudioServiceReceiver audioServiceReceiver;
    private Podcast1320$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast1320$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast1320$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The refresh action item, non-null only while the built menu kept it because
     * needRefreshAction was set; showProgressIndicator swaps its view for a spinner.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    /**
     * startProgressWhenReady remembers a spinner request made before the menu existed, and
     * onCreateOptionsMenu honours it once the refresh item is found.
     */
    private boolean startProgressWhenReady;
    private boolean retainingConfiguration;

    /**
     * True when the track arrays describe a playlist that the playlist manager must expand, rather
     * than one built locally in onCreate.
     */
    private boolean playlistIsExpandable;

    /**
     * List view state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;

    /**
     * These flags gate context menu entries and their actions; of them only shareEnabled starts
     * true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean trackInfoMenuEnabled = false;

    /**
     * The same connection instances are passed to bindService and unbindService, which need the
     * identical object to match.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);

    /**
     * Builds the text for sharing a track, wrapped in the listening_to string: the title, then
     * album, artist and year in parentheses where present, then the URI; with no title the URI
     * alone is used, and a null item gives the wrapped empty string. Example: title "Ep 1", artist
     * "Host", no album and a year gives "Ep 1 (Host, <formatted date>) <uri>" inside listening_to.
     */
    private String describeItem(AudioItem item) {
        String description = "";

        if (item != null) {
            description = item.getTitle();
            // Without a title no album, artist or year is added; a missing URI leaves an empty
            // description.
            if (description == null || description.length() <= 0) {
                description = item.getUri();
                if (description != null && description.length() > 0) {
                    description = item.getUri();
                }
                else {
                    description = "";
                }
            }
            else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The parts keep the order album, artist, year with ", " between them; example:
                // album "A" and artist "B" only give " (A, B)".
                if (hasAlbum || hasArtist || hasYear) {
                    description += " (";

                    if (hasAlbum) {
                        description += album;
                        if (hasArtist) {
                            description += ", " + artist;
                        }

                        if (hasYear) {
                            // The year string is parsed by DateParser and shown as an abbreviated
                            // date through DateUtils, so it follows the device locale.
                            String formattedYear = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            description += ", " + formattedYear;
                        }
                    }
                    else if (hasArtist) {
                        description += artist;

                        if (hasYear) {
                            String formattedYear = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            description += ", " + formattedYear;
                        }
                    }
                    else if (hasYear) {
                        String formattedYear = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        description += formattedYear;
                    }

                    description += ")";
                }

                if (description.length() > 0) {
                    description += " ";
                }

                // The URI always ends the description after a space, so the shared text points to
                // the file.
                description += item.getUri();
            }
        }

        description = getString(R.string.listening_to, description);

        return description;
    }


    /**
     * pendingTrackInfoItem is the track whose info is being loaded behind the progress dialog and
     * pendingTask its loader; the item is saved in the instance state, and onDestroy cancels the
     * loader.
     */
    AudioItem pendingTrackInfoItem;
    Cancelable pendingTask;
    /**
     * showingTrackInfo and the trackInfo strings back the track info dialog; onSaveInstanceState
     * stores them and onCreate reads them back, along with the saved scroll offset.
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
     * Asks SetRingtoneService to install a track as ringtone, notification or alarm sound after
     * checks done in order, each ending with a toast: external storage mounted, a playlist
     * present, a valid index, not a live stream, and for TYPE_RINGTONE a phone.
     * getRingtoneTypeName throws for any type other than the three RingtoneManager ones. The
     * service gets the item, the playlist folder and the type, and its result comes back as a
     * broadcast.
     */
    private void setRingtone(int itemIndex, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        Playlist thisPlaylist = playlist;
        if (thisPlaylist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = thisPlaylist.isValidIndex(itemIndex) ? thisPlaylist.getItem(itemIndex) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE blocks, and only for
        // TYPE_RINGTONE, so notification and alarm sounds can still be set on such a device.
        boolean isPhone = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        if (!isPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev117207.app163584.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev117207.app163584.SetRingtoneService.AUDIO_FOLDER", thisPlaylist.getFolder());
        intent.putExtra("com.mivorio.dev117207.app163584.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * The first call creates the PlaylistAdapter; later calls give the existing adapter the
     * current playlist and, only while the cache service is bound, the cache store, so an unbound
     * cache does not clear it. It then scrolls to the row and offset saved by saveListState, or to
     * the top when none were saved; a null list view makes it do nothing.
     */
    void restoreListState(final ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }

            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                int position = state.getInt("listIndex", 0);
                int y = state.getInt("listTop", 0);
                // Example: saved listIndex 12 and listTop -30 put row 12 thirty pixels above the
                // top edge of the list, as it was when saved.
                getListView().setSelectionFromTop(position, y);
            }
        }
    }

    /**
     * Applies a repeat mode to the service and the playlist, each only if present, stores the enum
     * name under REPEAT_MODE in a separately named preferences file, and shows the message in the
     * shared toast; a null or empty message shows nothing, which the options menu relies on.
     */
    private void setRepeatMode(RepeatMode newRepeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(newRepeatMode);
        }

        SharedPreferences state = getSharedPreferences("com.mivorio.dev117207.app163584.SoundBoardActivity", MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newRepeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * statusText is stored even when the view cannot be found, so onSaveInstanceState still keeps
     * the text; the view is looked up lazily and cached, and playTrack clears the cache so the
     * next call looks it up again.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * False when the cache service is not bound or the URI is null or empty; otherwise checks that
     * the file the cache service maps the URI to exists on disk.
     */
    boolean isCachedFileAvailable(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes a row the playlist's current track and asks the service to play it, resuming at the
     * position stored in the cache service for that URI. Nothing is sent when the adapter has no
     * item there or the service is not bound; the current index is set even then.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem track = (AudioItem)getListAdapter().getItem(position);
        if (track != null && audioService != null) {
            // The service gets this playlist and player type 2 before the play intent, so
            // TRACK_INDEX is read against this list.
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(2);
            audioService.setPlayOnReady(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev117207.app163584.extra.TRACK_INDEX", position);

            if (audioCacheService != null) {
                int seekPos = audioCacheService.getInt(track.getUri());
                // A stored value of 0 or more is sent as SEEK_TO; a negative value means none is
                // stored and no seek is requested. Rewinding stores 0, so the track then starts
                // from the beginning.
                if (seekPos >= 0) {
                    intent.putExtra("com.mivorio.dev117207.app163584.extra.SEEK_TO", seekPos);
                }
            }

            startService(intent);

            trackTitleView = null;

            // When not yet bound, binds with the same intent; audioServiceStarting keeps
            // startAudioService from binding again meanwhile.
            if (!audioServiceBound) {
                audioServiceStarting = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping its current track when it plays the same list.
    void syncPlaylistWithService(Playlist newPlaylist) {
        // Nothing happens while the service is unbound or the new playlist is null; with no list
        // in the service the new one is simply handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                // When the service holds the activity's current playlist object, only the playback
                // state is copied; when it holds a list that is not the same playlist as the new
                // one, the method returns and the service keeps its own list.
                if (!serviceList.equals(playlist)) {
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // Example: the service's list has index 4 holding the item it is playing, so
                    // the new playlist's current index becomes 4. If the index is -1 or holds
                    // another item, the playing item is searched in the new list, first by indexOf
                    // and then by URI; found at 6, the index becomes 6.
                    int trackIndex = serviceList.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.sameItem(serviceList.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex = newPlaylist.indexOf(item);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }

                    // An index that isValidIndex rejects, such as -1 when the track was not found,
                    // leaves the new playlist's current index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }

                // Copies the service's playback state into the playlist, which the context menu
                // reads to choose the play, pause and stop entries.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(2);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings for toasts; any other type
     * throws IllegalArgumentException, so callers must pass one of these three.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = "";

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }


    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there
     * after onPrepareDialog returns.
     */
    private final Handler handler = new Handler();
    private RepeatingTimer playbackTimer = new RepeatingTimer(new PlaybackListener(this));

    @Override
    public void onBackPressed() {
        SessionTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play always starts the playlist's current track through the service; previous and next go
     * through the service only while it plays this playlist, and otherwise just move the
     * playlist's current index and redraw, without playing anything.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(2);
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Starts at the playlist's current index, or at 0 when there is no playlist.
                    intent.putExtra("com.mivorio.dev117207.app163584.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev117207.app163584.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    PlayOrder newOrder = PlayOrder.SHUFFLE;
                }
                else {
                    PlayOrder newOrder = PlayOrder.SEQUENTIAL;
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF with a toast
                // at each step; with no playlist it starts from OFF, so the first tap picks
                // ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds the about, track info and getting-track-info dialogs by id. The track info layout is
     * inflated here and kept in trackInfoView, which onPrepareDialog fills and onSaveInstanceState
     * reads its scroll offset from. The progress dialog only shows a message; the loading is
     * started in onPrepareDialog, so it runs again each time the dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case ABOUT_DIALOG_ID:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            case TRACK_INFO_DIALOG_ID:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                        .setOnCancelListener(new TrackInfoCancelListener(this))
                        .create();

                break;

            case GETTING_TRACK_INFO_DIALOG_ID:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Binds the audio service with BIND_AUTO_CREATE, so it is created if needed, using the START
     * action and player type 2. The two flags let onStart and the cache receiver's autoplay path
     * call this freely without a second bind.
     */
    final void startAudioService() {
        if (!audioServiceBound && !audioServiceStarting) {
            audioServiceStarting = true;

            Intent intent = new Intent("com.mivorio.dev117207.app163584.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev117207.app163584.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /*
     * Expands the playlist using the playlist manager service.
     */
    final void expandPlaylist() {
        // The EXPAND request carries a template playlist built without tracks, the ids of the four
        // track arrays and the JSON file name, and asks the manager to save the result there, the
        // same file onCreate loads. The result arrives as PLAYLIST_EXPANDED or ERROR at the
        // playlist manager receiver, which hides the spinner shown here.
        Intent expandPlaylistIntent = new Intent("com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.action.EXPAND", null, this, Podcast1320_PlaylistManager.class);
        Playlist expandItem = new PlaylistBuilder(this)
                .setId("Podcast1320/podcast_playlist_163584_117207_1320")
                .setExpandMode(ExpandMode.MANUAL)
                .setPlayOrder(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setActivityClassName("com.mivorio.dev117207.app163584.Podcast1320_Episode")
                .build();

        if (expandItem != null) {
            expandPlaylistIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST", expandItem);

            expandPlaylistIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast1320_track_files);
            expandPlaylistIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast1320_track_titles);
            expandPlaylistIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast1320_track_descriptions);
            expandPlaylistIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast1320_track_types);

            expandPlaylistIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILENAME", "Podcast1320_playlist.json");
            expandPlaylistIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandPlaylistIntent);

            showProgressIndicator();
        }
        else {
            // If the builder returns null, the current playlist, if any, is bound to the list
            // instead.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * Takes the play order from the playlist, else from the service, else SEQUENTIAL; example:
     * before any playlist exists but with the service bound, the service's order is used for the
     * new playlist.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder playOrder = null;

        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            }
            else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    /**
     * Stores the first visible row and the pixel offset of its top, plus the playback state name
     * and current track when a playlist exists. Example: with row 7 first and scrolled 40 pixels
     * above the edge it saves 7 and -40; an empty list saves row 0 with offset 0. Called on each
     * pause and before a refresh, and read back by restoreListState.
     */
    private void saveListState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = view == null ? 0 : view.getTop();

        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when the service and playlist both exist and the service's list is the same
     * playlist as this one; the receivers and buttons use it to tell whether service events
     * concern this screen.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds a plain text ACTION_SEND intent. It prefers what the service plays: its now-playing
     * text wrapped in listening_to unless it equals the no_track string, followed by the current
     * item's URI. Otherwise it describes the playlist's current track, and with neither it names
     * the activity label.
     */
    private Intent createShareIntent() {
        String description = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (description.length() > 0) {
                    description += " ";
                }

                description += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            description = describeItem(playlist.getCurrentItem());
        }

        if (description.length() == 0) {
            description = getString(R.string.listening_to, ActionBarHelper.getActivityLabel(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, description);

        return shareIntent;
    }

    /**
     * With the menu not built yet the request is only recorded, and onCreateOptionsMenu starts the
     * spinner later.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * The flag is cleared as well, so a later menu rebuild does not start the spinner again.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        startProgressWhenReady = false;
    }


    /**
     * Added to list positions in the click and context menu handlers to get playlist indices.
     */
    private int itemOffset;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the layout and action bar, restores the saved dialog and status fields, then
        // picks where the playlist comes from: the playlist manager for an expandable playlist, or
        // the resource arrays directly. If the manager is already loading, no new request is sent
        // and its broadcast will deliver the playlist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        if (themeId == -1) {
            themeId = ActionBarHelper.getActionBarMode(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false);
            ActionBarHelper.setActionBarMode(bar, themeId);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.podcast1320_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean showingGettingTrackInfoDialog = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(INSTANCE_STATE_SHOWING_TRACK_INFO);
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable(INSTANCE_STATE_GETTING_TRACK_INFO);
            // The getting-track-info state counts as shown when an item was pending or the info
            // dialog itself was open.
            showingGettingTrackInfoDialog = pendingTrackInfoItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString(INSTANCE_STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(INSTANCE_STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(INSTANCE_STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(INSTANCE_STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(INSTANCE_STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(INSTANCE_STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(INSTANCE_STATE_TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(INSTANCE_STATE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean(INSTANCE_STATE_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(INSTANCE_STATE_NEED_REFRESH_ACTION);

            playlistIsExpandable = savedInstanceState.getBoolean(INSTANCE_STATE_PLAYLIST_IS_EXPANDABLE);
        }

        // Only the first activity instance of a load starts one; a recreated instance during a
        // load waits for its broadcast instead.
        if (!Podcast1320_PlaylistManager.isLoading(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast1320_track_types, R.array.Podcast1320_track_files);

            if (playlistIsExpandable) {
                // Restore the saved playlist
                needRefreshAction = true;

                // Maximum age of the saved file: one day.
                long maxAgeMillis = 0;
                // Restoring either track info dialog leaves the limit at 0 instead of one day.
                if (!showingTrackInfo && !showingGettingTrackInfoDialog) {
                    maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                }

                // The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
                // the receiver call expandPlaylist.
                Intent loadPlaylistIntent = new Intent("com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.action.LOAD", null, this, Podcast1320_PlaylistManager.class);
                loadPlaylistIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILENAME", "Podcast1320_playlist.json");
                loadPlaylistIntent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                startService(loadPlaylistIntent);
            }
            else {
                // A playlist that needs no expansion is built at once from the four track arrays
                // and bound to the list here.
                playlist = new PlaylistBuilder(this)
                        .setId("Podcast1320/podcast_playlist_163584_117207_1320")
                        .setTracks(this,
                                R.array.Podcast1320_track_files,
                                R.array.Podcast1320_track_titles,
                                R.array.Podcast1320_track_descriptions,
                                R.array.Podcast1320_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setPlayOrder(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setActivityClassName("com.mivorio.dev117207.app163584.Podcast1320_Episode")
                        .build();

                restoreListState(listView);
            }
        }
        else {
            // Only on a fresh start; after a recreation the flags already came from the bundle.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast1320_track_types, R.array.Podcast1320_track_files);
                if (playlistIsExpandable) {
                    needRefreshAction = true;
                }
            }

            // Shows the spinner for an expansion that is still running, possibly started by an
            // earlier instance.
            if (Podcast1320_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        SessionTracker.onCreate();

        StartupHelper.start(this);
    }

    @Override
    protected void onDestroy() {
        SessionTracker.onDestroy();
        super.onDestroy();

        // A loader still running is cancelled with interruption and dropped, and its pending item
        // is forgotten.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;

        // The background image's drawables are cleared before the view reference is dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Skipped while the manager is already saving, so two saves of the same file are not
        // queued.
        if (playlistIsExpandable && !Podcast1320_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Resetting both flags lets startAudioService bind again on the next onStart.
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceStarting = false;
        }

        // The adapter loses its cache store before the cache service is unbound.
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore((CacheStore)null);
        }

        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        // Receivers are unregistered and nulled here so onStart registers fresh ones.
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped; the title view is looked up again and the receivers skip seek
        // bar updates until it is set again.
        trackTitleView = null;
        progressSeekBar = null;

        hideProgressIndicator();

        SessionTracker.onStop();
    }

    /**
     * Builds the context menu for a long-pressed row. A remote track that is not a live stream and
     * not ready in the cache gets download, cancel, stream, pause, stop and rewind entries by
     * cache state; any other track gets play, pause, stop, rewind and delete by playback state.
     * While the cache service is unbound only the share entry can appear. Each entry's id is the
     * list position and its group the action.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu is registered only for the list view, so the info is the adapter kind carrying
        // the row position.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position;
        index += itemOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                if (item != null && item.isRemote() && !item.isLiveStream() && !audioCacheService.isStateReady(item.getUri())) {
                    String uniqueId = item.getUri();

                    // Download entries are hidden while the track is queued, downloading,
                    // downloaded or playing; download-and-play is also hidden while streaming.
                    boolean showDownloadMenu = false;
                    if (audioCacheService != null) {
                        ItemStatus status = audioCacheService.getState(uniqueId);
                        showDownloadMenu = status != ItemStatus.QUEUED && status != ItemStatus.DOWNLOADING && status != ItemStatus.DOWNLOADED && status != ItemStatus.PLAYING;
                    }

                    if (showDownloadMenu) {
                        if (audioCacheService.getState(item.getUri()) != ItemStatus.STREAMING) {
                            menu.add(AUDIO_ITEM_GROUP_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
                        }

                        menu.add(AUDIO_ITEM_GROUP_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
                    }

                    uniqueId = item.getUri();
                    // Cancel is offered only while a download is running.
                    if (audioCacheService != null && audioCacheService.getState(uniqueId) == ItemStatus.DOWNLOADING) {
                        menu.add(AUDIO_ITEM_GROUP_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    uniqueId = item.getUri();

                    // Stream is hidden while the track is streaming, downloading, downloaded or
                    // playing.
                    boolean showStreamMenu = false;
                    if (audioCacheService != null) {
                        ItemStatus status = audioCacheService.getState(uniqueId);
                        showStreamMenu = status != ItemStatus.STREAMING && status != ItemStatus.DOWNLOADING && status != ItemStatus.DOWNLOADED && status != ItemStatus.PLAYING;
                    }

                    if (showStreamMenu) {
                        menu.add(AUDIO_ITEM_GROUP_STREAM, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    // True when the service plays this playlist and this row is its current track.
                    final boolean isBeingPlayed = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                    if (isBeingPlayed && audioService.isPlaying()) {
                        menu.add(AUDIO_ITEM_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                    }

                    if (isBeingPlayed && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(AUDIO_ITEM_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(AUDIO_ITEM_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getInt(item.getUri()) > 0) {
                        menu.add(AUDIO_ITEM_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    final boolean isBeingPlayed = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    // The playlist's copy of the playback state, kept in step with the service by
                    // syncPlaylistWithService.
                    PlaybackState playbackState = playlist.getPlaybackState();

                    // Example: the current row while Paused gets Play and Stop, and Rewind when
                    // the service position is above 0, but no Pause, which needs Playing or
                    // Preparing.
                    if (!isBeingPlayed || playbackState != PlaybackState.Playing) {
                        menu.add(AUDIO_ITEM_GROUP_PLAY, info.position, 0, R.string.audio_context_menu_play);
                    }

                    if (isBeingPlayed) {
                        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
                            menu.add(AUDIO_ITEM_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                        }

                        if (playbackState != PlaybackState.Stopped) {
                            menu.add(AUDIO_ITEM_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        }

                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(AUDIO_ITEM_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getInt(item.getUri()) > 0) {
                        menu.add(AUDIO_ITEM_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete appears only when the cache reports the file ready.
                    if (item != null && audioCacheService.isStateReady(item.getUri())) {
                        menu.add(AUDIO_ITEM_GROUP_DELETE, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share is added for any valid row, cached or not.
            if (shareEnabled) {
                menu.add(AUDIO_ITEM_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Runs the action of a context menu entry. An id of -1 means the entry is not one of this
     * menu's rows and goes to the superclass; otherwise the id is the list position, which plus
     * itemOffset gives the playlist index, and the group picks the action. The ringtone,
     * notification and alarm groups also need their enable flag.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed = true;

        int listIndex = item.getItemId();
        if (listIndex == -1) {
            processed = super.onContextItemSelected(item);
        }
        else {
            listIndex += itemOffset;

            int type = item.getGroupId();
            switch (type) {
                case AUDIO_ITEM_GROUP_RINGTONE:
                    if (ringtoneEnabled) {
                        setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case AUDIO_ITEM_GROUP_NOTIFICATION:
                    if (notificationSoundEnabled) {
                        setRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case AUDIO_ITEM_GROUP_ALARM:
                    if (alarmSoundEnabled) {
                        setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case AUDIO_ITEM_GROUP_STREAM:
                    playTrack(listIndex);
                    break;

                case AUDIO_ITEM_GROUP_PLAY:
                    playTrack(listIndex);
                    break;

                case AUDIO_ITEM_GROUP_PAUSE:
                    // Pause and stop act only when the row is still the current track of the
                    // service's playlist; an entry from a menu built for another state does
                    // nothing.
                    if (audioService != null) {
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
                            audioService.setPlayerType(2);
                            audioService.setPlayOnReady(true);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case AUDIO_ITEM_GROUP_STOP:
                    if (audioService != null) {
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
                            audioService.setPlayerType(2);
                            audioService.setPlayOnReady(true);

                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case AUDIO_ITEM_GROUP_REWIND:
                    // The current track is rewound in the player and its stored position cleared;
                    // any other track only has its stored position set to 0, which playTrack later
                    // sends as SEEK_TO. The list is redrawn only when something changed.
                    if (audioService != null && playlist != null) {
                        boolean updated = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
                            audioService.setPlayerType(2);
                            audioService.setPlayOnReady(true);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemUri(listIndex), 0);
                            }
                            updated = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemUri(listIndex), 0);
                            updated = true;
                        }

                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;

                case AUDIO_ITEM_GROUP_DOWNLOAD_AND_PLAY:
                    // With the cache service bound it is called directly; otherwise a DOWNLOAD
                    // intent starts it with AUTOPLAY true, which the cache receiver acts on when
                    // the DOWNLOADED or ALREADY_IN_CACHE broadcast arrives.
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(listIndex);
                        if (trackItem != null && trackItem.isRemote() && !trackItem.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, true);
                            }
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev117207.app163584.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev117207.app163584.extra.FROM_URI", trackItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev117207.app163584.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;

                case AUDIO_ITEM_GROUP_DOWNLOAD:
                    // Same as download-and-play but with AUTOPLAY false, so the finished download
                    // only updates the list.
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(listIndex);
                        if (trackItem != null && trackItem.isRemote() && !trackItem.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, false);
                            }
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev117207.app163584.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev117207.app163584.extra.FROM_URI", trackItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev117207.app163584.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;

                case AUDIO_ITEM_GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(listIndex);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;

                case AUDIO_ITEM_GROUP_DELETE:
                    // The deletion is reported back by a DELETED broadcast, which the cache
                    // receiver turns into a toast.
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(listIndex);
                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(trackItem.getUri());
                            }
                            else {
                                Intent deleteIntent = new Intent("com.mivorio.dev117207.app163584.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev117207.app163584.extra.FROM_URI", trackItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                case AUDIO_ITEM_GROUP_INFO:
                    // Only stores the track and shows the progress dialog; onPrepareDialog then
                    // starts the loader.
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(listIndex);
                        if (trackItem != null) {
                            trackItem.isLiveStream();

                            pendingTrackInfoItem = trackItem;

                            showDialog(GETTING_TRACK_INFO_DIALOG_ID);
                        }
                    }
                    break;

                case AUDIO_ITEM_GROUP_SHARE:
                    // Shares the selected row's track, not the one the service is playing, using
                    // describeItem; errors are shown as toasts and no chooser opens.
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(listIndex);
                            if (trackItem != null) {
                                String description = describeItem(trackItem);
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to, ActionBarHelper.getActivityLabel(this, themeId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    processed = super.onContextItemSelected(item);
                    break;
            }
        }

        return processed;
    }

    @Override
    protected void onPause() {
        SessionTracker.pauseSession();

        SessionTracker.onPause();

        super.onPause();

        // Saving on every pause lets restoreListState return to the same scroll position after the
        // playlist is reloaded.
        saveListState();

        retainingConfiguration = false;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Opens the episode screen with the track index and the whole playlist; CLEAR_TOP brings
        // back an episode screen already in the task and closes the activities above it.
        int trackIndex = itemOffset + position;
        if (trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast1320_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("TRACK_INDEX", trackIndex);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Fills the track info dialog, where each of artist, album, year, shoutcast and description
     * shows its heading, line and text only when the value is non-empty and is otherwise set to
     * GONE; the title is always shown, with a fallback text. For the getting-track-info dialog it
     * starts a loader chosen by source: URL for live streams, asset metadata for assets, file for
     * the rest, and keeps it in pendingTask for cancelling.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case TRACK_INFO_DIALOG_ID:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleTextView.setText(trackInfoTitle);
                        }
                        else {
                            titleTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                    View artistHeaderLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeader != null) {
                            artistHeader.setVisibility(View.VISIBLE);
                        }
                        if (artistHeaderLine != null) {
                            artistHeaderLine.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeader != null) {
                            artistHeader.setVisibility(View.GONE);
                        }
                        if (artistHeaderLine != null) {
                            artistHeaderLine.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                    View albumHeaderLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeader != null) {
                            albumHeader.setVisibility(View.VISIBLE);
                        }
                        if (albumHeaderLine != null) {
                            albumHeaderLine.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeader != null) {
                            albumHeader.setVisibility(View.GONE);
                        }
                        if (albumHeaderLine != null) {
                            albumHeaderLine.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                    View yearHeaderLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeader != null) {
                            yearHeader.setVisibility(View.VISIBLE);
                        }
                        if (yearHeaderLine != null) {
                            yearHeaderLine.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeader != null) {
                            yearHeader.setVisibility(View.GONE);
                        }
                        if (yearHeaderLine != null) {
                            yearHeaderLine.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastHeaderLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeader != null) {
                            shoutcastHeader.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastHeaderLine != null) {
                            shoutcastHeaderLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeader != null) {
                            shoutcastHeader.setVisibility(View.GONE);
                        }
                        if (shoutcastHeaderLine != null) {
                            shoutcastHeaderLine.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionHeaderLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeader != null) {
                            descriptionHeader.setVisibility(View.VISIBLE);
                        }
                        if (descriptionHeaderLine != null) {
                            descriptionHeaderLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so it runs later on the UI thread, after this method has
                                // returned.
                                scrollView.post(new ScrollToEndRunnable(this, scrollView));
                            }
                        }
                    }
                    else {
                        if (descriptionHeader != null) {
                            descriptionHeader.setVisibility(View.GONE);
                        }
                        if (descriptionHeaderLine != null) {
                            descriptionHeaderLine.setVisibility(View.GONE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case GETTING_TRACK_INFO_DIALOG_ID:
                AudioItem trackItem = pendingTrackInfoItem;
                if (trackItem != null) {
                    if (trackItem.isLiveStream()) {
                        pendingTrackInfoItem = trackItem;
                        TrackInfoItemCallback callback = new TrackInfoItemCallback(this, trackItem);
                        UrlTrackInfoLoader trackInfoLoader = new UrlTrackInfoLoader(callback);
                        pendingTask = trackInfoLoader;
                        trackInfoLoader.execute(new String[]{trackItem.getUri()});
                    }
                    else {
                        pendingTrackInfoItem = trackItem;
                        TrackInfoCallback callback = new TrackInfoCallback(this, trackItem);

                        if (trackItem.isAsset()) {
                            MetadataLoadTask trackInfoLoader = new MetadataLoadTask(callback);
                            pendingTask = trackInfoLoader;
                            try {
                                String uniqueId = trackItem.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                String assetPath;
                                // Example: folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3";
                                // a null or empty folder opens the URI alone.
                                if (folder == null || "".equals(folder)) {
                                    assetPath = uniqueId;
                                }
                                else {
                                    assetPath = folder + "/" + uniqueId;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(assetPath);
                                trackInfoLoader.execute(new AssetFileDescriptor[]{afd});
                            }
                            catch (IOException e) {
                                e.printStackTrace();

                                pendingTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoErrorRunnable(this, trackItem));
                                }
                            }
                        }
                        else {
                            FileTrackInfoLoader trackInfoLoader = new FileTrackInfoLoader(callback);
                            pendingTask = trackInfoLoader;
                            trackInfoLoader.execute(new String[]{trackItem.getUri()});
                        }
                    }
                }
                else {
                    // Showing the dialog with no pending track posts NoTrackRunnable instead of
                    // starting a loader.
                    if (handler != null) {
                        handler.post(new NoTrackRunnable(this));
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * The share item gets its provider and intent only when shareMenuEnabled is set and is removed
     * otherwise. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested earlier starts here; without it refreshMenuItem is null, so the indicator methods
     * only record requests.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareMenuItem.getActionProvider();

                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu, true);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgressIndicator();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Items not handled here, or handled with processed set to false, go to ActionBarHelper and
     * then to the superclass. Refresh saves the scroll position before expanding, so the rebuilt
     * list returns to it. The repeat items pass a null message, so no toast is shown, and do
     * nothing without a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;

            case R.id.refresh:
                saveListState();
                expandPlaylist();
                break;

            case R.id.share:
                startActivity(createShareIntent());
                break;

            case R.id.shuffle_mode_off:
                processed = false;
                break;

            case R.id.shuffle_mode_on:
                processed = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    processed = false;
                }

                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    processed = false;
                }

                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    processed = false;
                }

                break;

            case R.id.goto_current_track:
                // Opens the episode screen for the current track only when the service plays this
                // playlist and a current index exists; otherwise a toast says there is none.
                boolean gotoCurrent = false;
                if (playlist != null && audioService != null) {
                    boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    gotoCurrent = playingPlaylist && currentIndex != -1;
                    if (gotoCurrent) {
                        Intent currentIntent = new Intent(this, Podcast1320_Episode.class);
                        currentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        currentIntent.putExtra("TRACK_INDEX", currentIndex);
                        currentIntent.putExtra("PLAYLIST", playlist);
                        startActivity(currentIntent);
                    }
                }

                if (!gotoCurrent) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;

            default:
                processed = false;
                break;
        }

        if (!processed) {
            processed = ActionBarHelper.handleMenuItem(this, item);
        }

        if (!processed) {
            processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Uses the same test as the go-to-current-track item, so the item is only visible when
        // choosing it would open a screen.
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            boolean enabled = false;
            if (playlist != null && audioService != null) {
                boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                enabled = playingPlaylist && currentIndex != -1;
            }

            menuItem.setVisible(enabled);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the list view state and every key that onCreate reads back; the dialog's scroll
     * offset is written only while the track info dialog is shown and its scroll view exists.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable(INSTANCE_STATE_GETTING_TRACK_INFO, pendingTrackInfoItem);
        }

        outState.putBoolean(INSTANCE_STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(INSTANCE_STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(INSTANCE_STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(INSTANCE_STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(INSTANCE_STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(INSTANCE_STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(INSTANCE_STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(INSTANCE_STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(INSTANCE_STATE_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(INSTANCE_STATE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(INSTANCE_STATE_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);

        outState.putString(INSTANCE_STATE_STATUS_TEXT, statusText);
    }



    /**
     * Re-reads the play mode, binds the audio and cache services, and registers the four
     * receivers, each only if not already bound or registered.
     */
    @Override
    protected void onStart() {
        super.onStart();

        SessionTracker.onStart();

        ActionBarHelper.restoreActionBarMode(getSupportActionBar(), themeId);

        playMode = PodcastPreferences.getPlayMode(this);

        startAudioService();

        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;

            // Start the download service and bind to it in case it's not already started.
            bindService(new Intent("com.mivorio.dev117207.app163584.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null) {
            IntentFilter downloadServiceFilter = new IntentFilter("com.mivorio.dev117207.app163584.AudioCache.broadcast.DOWNLOADED");
            downloadServiceFilter.addAction("com.mivorio.dev117207.app163584.AudioCache.broadcast.STATUS_CHANGE");
            downloadServiceFilter.addAction("com.mivorio.dev117207.app163584.AudioCache.broadcast.ALREADY_IN_CACHE");
            downloadServiceFilter.addAction("com.mivorio.dev117207.app163584.AudioCache.broadcast.DELETED");
            downloadServiceFilter.addAction("com.mivorio.dev117207.app163584.AudioCache.broadcast.LOADED");
            downloadServiceFilter.addAction("com.mivorio.dev117207.app163584.AudioCache.broadcast.CANCELLED");
            downloadServiceFilter.addAction("com.mivorio.dev117207.app163584.AudioCache.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to each filter so broadcasts sent with that category still
            // match.
            downloadServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast1320$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerPrivateReceiver(audioCacheReceiver, downloadServiceFilter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev117207.app163584.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev117207.app163584.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev117207.app163584.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev117207.app163584.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev117207.app163584.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast1320$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerPrivateReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneServiceFilter = new IntentFilter("com.mivorio.dev117207.app163584.SetRingtoneService.RINGTONE_SET");
            ringtoneServiceFilter.addAction("com.mivorio.dev117207.app163584.SetRingtoneService.ERROR");
            ringtoneServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Podcast1320$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerPrivateReceiver(setRingtoneReceiver, ringtoneServiceFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistServiceFilter = new IntentFilter("com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistServiceFilter.addAction("com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistServiceFilter.addAction("com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistServiceFilter.addAction("com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistServiceFilter.addAction("com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.broadcast.ERROR");
            playlistServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast1320$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerPrivateReceiver(playlistManagerReceiver, playlistServiceFilter);
            }
        }
    }

    /**
     * From API 33 the flag form is used, and RECEIVER_NOT_EXPORTED keeps broadcasts from other
     * apps away from these receivers; older versions use the plain form.
     */
    private void registerPrivateReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistIsExpandable) {
            SessionTracker.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The saved list state is applied once and cleared, so later resumes keep the current
        // scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        SessionTracker.onResume(this);
    }

    Runnable pendingRunnable = new PendingRunnable(this);

    /**
     * Group ids of the context menu entries; onContextItemSelected switches on them, so each must
     * stay distinct.
     */
    private static final int AUDIO_ITEM_GROUP_STREAM = 14;
    private static final int AUDIO_ITEM_GROUP_PLAY = 15;
    private static final int AUDIO_ITEM_GROUP_PAUSE = 16;
    private static final int AUDIO_ITEM_GROUP_STOP = 17;
    private static final int AUDIO_ITEM_GROUP_REWIND = 18;
    private static final int AUDIO_ITEM_GROUP_RINGTONE = 1;
    private static final int AUDIO_ITEM_GROUP_NOTIFICATION = 2;
    private static final int AUDIO_ITEM_GROUP_ALARM = 3;
    private static final int AUDIO_ITEM_GROUP_SHARE = 4;
    private static final int AUDIO_ITEM_GROUP_INFO = 6;
    private static final int AUDIO_ITEM_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int AUDIO_ITEM_GROUP_DOWNLOAD = 12;
    private static final int AUDIO_ITEM_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int AUDIO_ITEM_GROUP_DELETE = 19;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int ABOUT_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; a key changed in one place must
     * change in the other.
     */
    private static final String INSTANCE_STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String INSTANCE_STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String INSTANCE_STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String INSTANCE_STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String INSTANCE_STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String INSTANCE_STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String INSTANCE_STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String INSTANCE_STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    private static final String INSTANCE_STATE_GETTING_TRACK_INFO = "GettingTrackInfo";

    private static final String INSTANCE_STATE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String INSTANCE_STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String INSTANCE_STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String INSTANCE_STATE_STATUS_TEXT = "StatusText";

    private static final String LIST_STATE_KEY = "listState";

    /**
     * Asks the playlist manager to write the current playlist to the same JSON file onCreate loads
     * and expandPlaylist saves to; called from onStop and after a PLAYLIST_LOADED broadcast.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.action.SAVE", null, this, Podcast1320_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.FILENAME", "Podcast1320_playlist.json");
        intent.putExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

}
