/*
 * Shows one episode of a podcast playlist and lets the user play, stream, download, cancel or
 * delete it. The playlist and the track index arrive as the PLAYLIST and TRACK_INDEX intent
 * extras. playTrack fills the text views, seek bar and status for the chosen index, and
 * startPlaybackMode decides whether to play at once, stream, or download first. onStart binds the
 * audio and cache services and registers three receivers, which call back into the package-private
 * fields and helpers here; onStop saves the cache file and undoes each binding and registration.
 * Either service may be absent, so nearly every method checks for null and falls back to intents
 * or hidden menu entries.
 */
package com.mivorio.dev117207.app163584;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast1320_Episode extends SherlockActivity {

    /**
     * The playlist being browsed. It stays null until read from the launching intent, and each
     * method that uses it checks for null first.
     */
    Playlist playlist;
    /**
     * This activity's position in the activity_classes array. It is -1 until onCreate searches for
     * it and stays -1 if no entry matches.
     */
    int activityIndex = -1;
    /**
     * Index of the episode shown, which need not be the one playing; -1 means none. It is saved
     * under "Track" when the activity is recreated.
     */
    int trackIndex = -1;
    private boolean shareEnabled = false;
    /**
     * Default until onStart reads the preference. startPlaybackMode uses it to choose between
     * streaming and downloading an item that is not cached yet.
     */
    PlayMode playMode = PlayMode.STREAM;
    /**
     * The cache receiver posts its delayed status task on this handler.
     */
    final Handler handler = new Handler();
    private PlayClickListener playClickListener = new PlayClickListener(this);
    private PauseClickListener pauseClickListener = new PauseClickListener(this);

    private ImageView backgroundImage;

    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView statusText;
    ProgressBar downloadProgress;
    /**
     * Nothing in this class assigns the two service fields; onStop only clears them. Every use
     * therefore checks them for null.
     */
    AudioService audioService;
    boolean audioServiceBound;
    /**
     * Set when a bind is requested and cleared in onStop once bound. This keeps onStart from
     * binding again while a connection is still being made.
     */
    private boolean audioBindPending;
    private ServiceConnection audioConnection = new AudioConnection(this);
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    private boolean cacheBindPending;
    private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);
    private Podcast1320_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast1320_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast1320_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    boolean spinnerState;

    private RepeatingTimer bufferingSpinner = new RepeatingTimer(new SpinnerTask(this));

    /**
     * Posted on the seek bar one second after refreshPlaybackUi finds the player playing.
     */
    Runnable seekUpdater = new SeekUpdater(this);

    /**
     * Looks the seek bar up once and keeps it. onStop clears the field, so a rebuilt layout is
     * found again.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Returns the state the cache service stores for uri, or statusOr when the service is absent
     * or reports NONE. Example: with statusOr PLAYING, a cached DOWNLOADED is returned unchanged,
     * while NONE gives PLAYING.
     */
    final ItemStatus getStatusOr(String uri, ItemStatus statusOr) {
        ItemStatus status = ItemStatus.NONE;
        if (audioCacheService != null) {
            status = audioCacheService.getState(uri);
        }
        if (status == ItemStatus.NONE)
            status = statusOr;
        return status;
    }

    /**
     * Shows the playlist item at trackIndex and brings the status and controls in line with the
     * player. A null playlist, or an index with no item, leaves the screen and this.trackIndex
     * unchanged.
     */
    void playTrack(int trackIndex) {
        if (playlist == null)
            return;
        AudioItem nowPlayingItem = playlist.getItem(trackIndex);
        if (nowPlayingItem == null)
            return;
        // The field changes only after the item is known to exist, so later lookups by trackIndex
        // stay valid.
        this.trackIndex = trackIndex;

        String titleText = nowPlayingItem.getTitle();
        String descriptionText = nowPlayingItem.getDescription();
        String dateText = "";

        if (nowPlayingItem.getYear() != null && nowPlayingItem.getYear().length() > 0) {
            // A date that parses is shown relative to now, with abbreviated units and minute
            // resolution. A date that does not parse is shown as the raw string.
            Date pubDate = DateParser.parse(nowPlayingItem.getYear());
            Date today = new Date();
            if (pubDate != null) {
                dateText = DateUtils.getRelativeTimeSpanString(
                        pubDate.getTime(),
                        today.getTime(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                dateText = nowPlayingItem.getYear();
            }
        }

        TextView textView;
        textView = (TextView) findViewById(R.id.title_text);
        if (textView != null) {
            textView.setText(titleText);
        }

        textView = (TextView) findViewById(R.id.track_text);
        if (this.trackIndex != -1 && playlist != null) {
            // The displayed position is one-based: trackIndex 0 in a 12-item playlist gives the
            // arguments 1 and 12.
            String trackXofY = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
            if (textView != null) {
                textView.setText(trackXofY);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }

        textView = (TextView) findViewById(R.id.date_text);
        if (dateText != null && dateText.length() > 0) {
            if (textView != null) {
                textView.setText(dateText);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }

        textView = (TextView) findViewById(R.id.description_text);
        if (textView != null) {
            if (descriptionText != null) {
                textView.setText(descriptionText);
            } else {
                // A null description shows the no_description string instead of blank text.
                textView.setText(getString(R.string.no_description));
            }
        }

        String artistText = "";
        View view;
        TextView heading = (TextView) findViewById(R.id.artist_heading);
        view = findViewById(R.id.artist_line);
        textView = (TextView) findViewById(R.id.artist_text);
        if (artistText.length() > 0) {
            if (heading != null) {
                heading.setVisibility(View.VISIBLE);
            }
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
                textView.setText(artistText);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (heading != null) {
                heading.setVisibility(View.GONE);
            }
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }

        // The status and the saved position both come from the cache service and are skipped while
        // it is unbound.
        refreshStatus(nowPlayingItem.getUri());
        restoreProgress(nowPlayingItem.getUri());

        if (nowPlayingItem.getDuration() > 0) {
            setTotalTime(TimeFormatter.formatDuration(nowPlayingItem.getDuration()));
            SeekBar seekBar = getSeekBar();
            if (seekBar != null) {
                // The seek bar range is the item duration times 1000, so 90 becomes 90000.
                // refreshPlaybackUi replaces it with the player's own duration once the player is
                // prepared on this track.
                seekBar.setMax(nowPlayingItem.getDuration() * 1000);
            }
        }
        updateGotoItem();
        updateDownloadMenuItems();

        // Applies the same per-state handling as the audio receiver's STATE_CHANGED branch to the
        // service's current state, so the screen is correct without waiting for a broadcast.
        if (audioService != null) {
            updatePlayButtons(audioService.isPlaying());

            PlaybackState state = audioService.getPlaybackState();

            if (state == PlaybackState.Playing) {
                refreshPlaybackUi();
                startSpinner();
                updateStatus(getStatusOr(getCurrentFile(), ItemStatus.PLAYING));
            } else if (state == PlaybackState.Paused) {
                stopSpinner();
                updateStatus(ItemStatus.PAUSED);
            } else if (state == PlaybackState.Stopped) {
                resetSeekBar();
                startSpinner();
                updateStatus(getStatusOr(getCurrentFile(), ItemStatus.STOPPED));
            } else if (state == PlaybackState.Preparing) {
                startSpinner();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(this.trackIndex);
                    if (item != null && item.isDownloadable()) {
                        if (audioCacheService == null || !audioCacheService.isStateReady(item.getUri())) {
                            // Buffering is shown only for a downloadable item that the cache does
                            // not report ready, or when no cache service is bound.
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the service with the intent so that it keeps running apart from the binding, then
     * binds if no binding exists. When already bound, no new connection is made, so the UI is
     * refreshed right away instead.
     */
    void startAudioService(Intent startIntent) {
        startService(startIntent);

        if (!audioServiceBound) {
            audioBindPending = true;
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshPlaybackUi();
        }
    }

    /**
     * True only when the cache service is bound and the item is not queued, downloading,
     * downloaded or playing. NONE, CANCELLED and ERROR, for example, allow a new download.
     */
    private boolean canDownload(String uri) {
        boolean result = false;
        if (audioCacheService != null) {
            ItemStatus status = audioCacheService.getState(uri);
            if (status != ItemStatus.QUEUED && status != ItemStatus.DOWNLOADING && status != ItemStatus.DOWNLOADED && status != ItemStatus.PLAYING) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True while a download is waiting or running. False when the cache service is unbound.
     */
    private boolean isQueued(String uri) {
        boolean result = false;
        if (audioCacheService != null) {
            ItemStatus status = audioCacheService.getState(uri);
            if (status == ItemStatus.QUEUED || status == ItemStatus.DOWNLOADING) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True when the bound player holds the same playlist as this screen, whichever track it is on.
     */
    private boolean isPlaylistActive() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Adds an entry only if its id is not already in the menu, so each id appears once.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleId) {
        android.view.MenuItem existingItem = menu.findItem(itemId);
        if (existingItem == null) {
            menu.add(0, itemId, 0, titleId);
        }
    }

    /**
     * STOPPED and READY clear the status line; every other status shows its label.
     */
    void updateStatus(ItemStatus status) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);

        if (statusText != null) {
            String statusLabel = "";
            if (status != ItemStatus.STOPPED && status != ItemStatus.READY) {
                statusLabel = status.getLabel(this);
                statusText.setText(statusLabel);
            } else {
                statusText.setText(statusLabel);
            }
        }
    }

    /**
     * Starts playback of the shown track and picks the route from the item type and the cache
     * state. Nothing happens for an invalid trackIndex. Assets, and remote items that are not
     * downloadable, reach no branch.
     */
    void startPlaybackMode(PlayMode playMode) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            // The player is given this playlist, player type 2 and play-on-ready before any PLAY
            // intent is sent. When it is not bound, the intent alone carries the track and the
            // player type.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(2);
                audioService.setPlayOnReady(true);
            }
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                if (item.isLocal() || item.isLiveStream()) {
                    Intent startIntent = new Intent("com.mivorio.dev117207.app163584.audio.action.PLAY", null, this, AudioService.class);
                    startIntent.putExtra("com.mivorio.dev117207.app163584.extra.TRACK_INDEX", trackIndex);
                    startIntent.putExtra("com.mivorio.dev117207.app163584.extra.PLAYER_TYPE", 2);
                    // Playback starts at the seek bar position, and the same position is stored in
                    // the cache for this item.
                    int position = getSeekPosition();
                    startIntent.putExtra("com.mivorio.dev117207.app163584.extra.SEEK_TO", position);
                    if (audioCacheService != null) {
                        audioCacheService.putInt(item.getUri(), position);
                    }
                    updateStatus(ItemStatus.PLAYING);
                    startAudioService(startIntent);
                } else if (!item.isAsset()) {
                    if (item.isDownloadable()) {
                        if (audioCacheService != null) {
                            // A cached file that is ready is played directly, whatever the play
                            // mode.
                            if (audioCacheService.isStateReady(item.getUri())) {
                                Intent startIntent = new Intent("com.mivorio.dev117207.app163584.audio.action.PLAY", null, this, AudioService.class);
                                startIntent.putExtra("com.mivorio.dev117207.app163584.extra.TRACK_INDEX", trackIndex);
                                startIntent.putExtra("com.mivorio.dev117207.app163584.extra.PLAYER_TYPE", 2);
                                int position = getSeekPosition();
                                startIntent.putExtra("com.mivorio.dev117207.app163584.extra.SEEK_TO", position);
                                audioCacheService.putInt(item.getUri(), position);
                                if (audioService != null && audioService.getCurrentItem() != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isCachedPlaying())
                                    updateStatus(ItemStatus.STREAMING);
                                else
                                    updateStatus(ItemStatus.PLAYING);
                                startAudioService(startIntent);
                            } else {
                                // Not cached: STREAM mode plays from the network at once. Any
                                // other mode downloads first, and only if canDownload allows it.
                                if (playMode == PlayMode.STREAM) {
                                    Intent startIntent = new Intent("com.mivorio.dev117207.app163584.audio.action.PLAY", null, this, AudioService.class);
                                    startIntent.putExtra("com.mivorio.dev117207.app163584.extra.TRACK_INDEX", trackIndex);
                                    startIntent.putExtra("com.mivorio.dev117207.app163584.extra.PLAYER_TYPE", 2);
                                    int position = getSeekPosition();
                                    startIntent.putExtra("com.mivorio.dev117207.app163584.extra.SEEK_TO", position);
                                    audioCacheService.putInt(item.getUri(), position);
                                    if (audioService != null && audioService.getCurrentItem() != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
                                        updateStatus(ItemStatus.PLAYING);
                                    else
                                        updateStatus(ItemStatus.STREAMING);
                                    startAudioService(startIntent);
                                } else if (canDownload(item.getUri())) {
                                    String uri = item.getUri();
                                    if (uri != null && uri.length() > 0) {
                                        if (NetworkUtil.isStorageAvailable()) {
                                            audioCacheService.putInt(item.getUri(), getSeekPosition());
                                            // Uses the same arguments as the download-and-play
                                            // context entry. A false return means the cache
                                            // service did not start the download, and the user
                                            // sees a toast.
                                            if (!audioCacheService.download(uri, false, true)) {
                                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        } else {
                            // A downloadable item can be neither played nor downloaded without the
                            // cache service, so only a toast is shown.
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows exactly one of play and pause. The shared buttons area gets the listener for the
     * opposite action: a tap pauses while playing and plays otherwise.
     */
    void updatePlayButtons(boolean isPlaying) {
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when the player is on this screen's playlist and on the same track index.
     */
    private boolean isCurrentTrackActive() {
        boolean result =
                (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && audioService.getTrackIndex() == trackIndex);
        return result;
    }

    /**
     * Rejects null and empty names, because getCurrentFile returns an empty string when no track
     * is shown.
     */
    final boolean isCurrentFile(String filename) {
        return (filename != null && filename.length() > 0 && filename.equals(getCurrentFile()));
    }

    /**
     * Acts only when the shown track is the active one. PAUSED is stored in the cache before the
     * PAUSE intent is sent.
     */
    final void pausePlayback() {
        boolean enabled =
                (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && audioService.getTrackIndex() == trackIndex);
        if (enabled) {
            if (audioCacheService != null) {
                audioCacheService.putState(getCurrentFile(), ItemStatus.PAUSED);
            }
            Intent pauseIntent = new Intent("com.mivorio.dev117207.app163584.audio.action.PAUSE", null, this, AudioService.class);
            startService(pauseIntent);
        }
    }

    final void setStatusText(String text) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * Returns 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        int result = 0;
        SeekBar seekBar = getSeekBar();
        if (seekBar != null) {
            result = seekBar.getProgress();
        }
        return result;
    }

    /**
     * While the cache service is unbound this does nothing, and the previous status text stays.
     */
    final void refreshStatus(String filename) {
        if (audioCacheService != null) {
            ItemStatus status = audioCacheService.getState(filename);
            updateStatus(status);
        }
    }

    /**
     * Returns an empty string, not null, when there is no playlist or the index is invalid.
     */
    final String getCurrentFile() {
        return (playlist != null && playlist.isValidIndex(trackIndex)) ? playlist.getItem(trackIndex).getUri() : "";
    }

    /**
     * Only a positive saved position is applied; 0 leaves the seek bar as it is.
     */
    final void restoreProgress(String filename) {
        if (audioCacheService != null) {
            int seekPosition = audioCacheService.getInt(filename);
            if (seekPosition > 0) {
                SeekBar seekBar = getSeekBar();
                if (seekBar != null) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.formatTime(seekPosition));
                }
            }
        }
    }

    /**
     * The item is visible when the player holds this playlist and the playlist's current index
     * differs from the shown track. The menu is invalidated only when the visibility actually
     * changes.
     */
    final void updateGotoItem() {
        if (gotoTrackItem != null) {
            boolean currentVisible = gotoTrackItem.isVisible();
            boolean shouldBeVisible = (this.audioService != null && this.trackIndex != -1 && this.isPlaylistActive() && !(this.playlist != null && this.playlist.getCurrentIndex() == this.trackIndex));
            if (currentVisible != shouldBeVisible) {
                gotoTrackItem.setVisible(shouldBeVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String time) {
        if (timeTotal == null)
            timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }

    /**
     * Recomputes the visibility of the download, cancel and delete entries from the cache state,
     * and invalidates the menu once, only if any of them changed. Example: a downloadable file
     * that is DOWNLOADING shows cancel and hides download and delete; once it is ready, only
     * delete shows.
     */
    final void updateDownloadMenuItems() {
        boolean invalidateMenu = false;
        if (audioCacheService != null && playlist != null) {
            String uri = getCurrentFile();
            AudioItem currentItem = playlist.getItem(trackIndex);
            boolean visible = (currentItem != null && currentItem.isDownloadable() && !audioCacheService.isStateReady(uri));
            if (downloadItem != null) {
                boolean currentVisible = downloadItem.isVisible();
                boolean shouldBeVisible = visible && canDownload(uri);
                if (currentVisible != shouldBeVisible) {
                    invalidateMenu = true;
                    downloadItem.setVisible(shouldBeVisible);
                }
            }
            if (cancelDownloadItem != null) {
                boolean currentVisible = cancelDownloadItem.isVisible();
                boolean shouldBeVisible = visible && (audioCacheService != null && (audioCacheService.getState(uri) == ItemStatus.DOWNLOADING));
                if (currentVisible != shouldBeVisible) {
                    invalidateMenu = true;
                    cancelDownloadItem.setVisible(shouldBeVisible);
                }
            }
            if (deleteItem != null) {
                boolean currentVisible = deleteItem.isVisible();
                boolean shouldBeVisible = currentItem != null && currentItem.isDownloadable() && audioCacheService.isStateReady(getCurrentFile());
                if (currentVisible != shouldBeVisible) {
                    invalidateMenu = true;
                    deleteItem.setVisible(shouldBeVisible);
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                invalidateMenu = true;
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                invalidateMenu = true;
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                invalidateMenu = true;
                deleteItem.setVisible(false);
            }
        }
        if (invalidateMenu)
            invalidateOptionsMenu();
    }

    final void setCurrentTime(String time) {
        if (timeCurrent == null)
            timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    /**
     * Puts the seek bar at zero and the current time at 0:00. Used when playback stops or a state
     * change is not for this track.
     */
    final void resetSeekBar() {
        if (this.seekBar == null)
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Looks the seek bar up again on each call. When the player is prepared on this exact track,
     * its duration and position drive the seek bar and labels; otherwise the position saved in the
     * cache is shown. Nothing happens until both the seek bar and the audio service exist.
     */
    final void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null && audioService != null) {
            boolean enabled =
                    (playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && audioService.getTrackIndex() == trackIndex);

            if (audioService.isPrepared() && enabled) {
                seekBar.setMax(audioService.getDuration());
                int seekPosition = audioService.getPosition();
                if (seekPosition > 0) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.formatTime(seekPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormatter.formatTime(duration));
                } else {
                    setTotalTime("0:00");
                }
                // While playing, seekUpdater is posted to run one second later.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(seekUpdater, 1000);
                }

            } else {
                AudioItem item = null;
                if (playlist != null)
                    item = playlist.getItem(trackIndex);
                if (audioCacheService != null && item != null) {
                    int seekPosition = audioCacheService.getInt(item.getUri());
                    if (seekPosition > 0) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.formatTime(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }

            // Each call attaches a new SeekBarListener, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
            // Pause is shown only when the player is playing this very track.
            updatePlayButtons((audioService.isPlaying() && enabled));
        }
    }

    final void stopSpinner() {
        if (bufferingSpinner != null) {
            bufferingSpinner.start();
        }
    }

    final void startSpinner() {
        if (bufferingSpinner != null && timeCurrent != null) {
            bufferingSpinner.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes this activity, after the session tracker is told.
        SessionTracker.onBackPressed(this);
        finish();
    }

    /**
     * The context menu.
     *
     * @param item The menu item clicked.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Ids 11 to 19 are the ones onCreateContextMenu adds. Any other id goes to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case 14: {
                startPlaybackMode(PlayMode.STREAM);
                break;
            }
            case 15: {
                startPlaybackMode(playMode);
                break;
            }
            // Download and play. When the cache service is bound it is called directly; otherwise
            // a DOWNLOAD intent is sent with AUTOPLAY true, the extra the cache receiver checks on
            // finished downloads.
            case 11: {
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFile(), false, true);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev117207.app163584.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev117207.app163584.extra.FROM_URI", getCurrentFile());
                    downloadIntent.putExtra("com.mivorio.dev117207.app163584.extra.AUTOPLAY", true);
                    startService(downloadIntent);
                }
                break;
            }
            case 12: {
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFile(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev117207.app163584.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev117207.app163584.extra.FROM_URI", getCurrentFile());
                    downloadIntent.putExtra("com.mivorio.dev117207.app163584.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            }
            // Cancelling needs the bound cache service; there is no intent fallback.
            case 13: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFile());
                }
                break;
            }
            case 16: {
                if (isCurrentTrackActive())
                    pausePlayback();
                break;
            }
            case 17: {
                if (isPlaylistActive()) {
                    Intent stopIntent = new Intent("com.mivorio.dev117207.app163584.audio.action.STOP", null, this, AudioService.class);
                    startService(stopIntent);
                }
                break;
            }
            // Rewind seeks the player to 0 and clears the saved position of the playlist's current
            // item, which can differ from the shown track. The seek bar is reset only when the
            // shown track is the active one.
            case 18: {
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.putInt(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case 19: {
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentFile());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev117207.app163584.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev117207.app163584.extra.FROM_URI", getCurrentFile());
                    startService(deleteIntent);
                }
                break;
            }
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Wires the play and pause views and their context menus, sets the action bar title, and
     * restores the shown track index.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast1320);

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // Finds this activity's position by prefixing each activity_classes entry with the package
        // name and comparing the result with this class name. The index picks the action bar
        // title, and the app name is used when no entry matches.
        if (activityIndex == -1) {
            String className = "com.mivorio.dev117207.app163584.Podcast1320";
            String[] classNames = getResources().getStringArray(R.array.activity_classes);
            int index = -1;
            for (int i = 0, length = classNames.length; i < length; i++) {
                if (className.equals(getPackageName() + "." + classNames[i])) {
                    index = i;
                    break;
                }
            }
            activityIndex = index;
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, true);
            if (activityIndex >= 0) {
                ActionBarHelper.setTitle(bar, ActionBarHelper.getActivityLabel(this, activityIndex));
            } else {
                ActionBarHelper.setTitle(bar, getString(R.string.app_name));
            }
        }

        backgroundImage = ((ImageView) findViewById(R.id.background_image));
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.podcast1320_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        // Only the track index is restored here. In a new instance the playlist is still null, so
        // onStart shows the track after reading PLAYLIST from the intent.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && this.trackIndex != -1)
                this.playTrack(this.trackIndex);
        }

        // When a playlist is already set and no track was restored, the intent's PLAYLIST replaces
        // it and its TRACK_INDEX is shown.
        if (playlist != null && this.trackIndex == -1) {
            Intent intent = this.getIntent();
            if (intent != null) {
                int playlistTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = (Playlist) intent.getParcelableExtra("PLAYLIST");
                this.playTrack(playlistTrackIndex);
            }
        }

        SessionTracker.onCreate();

        // The hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds the menu for the play controls from the current cache and player state. Without a
     * cache service or a playlist, only the header is set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCacheService != null && playlist != null) {
                AudioItem item = playlist.getItem(this.trackIndex);
                // For a downloadable file that is not cached yet, the download, cancel, stream,
                // pause and stop entries are offered as the cache state allows.
                if (item != null && item.isDownloadable() && !audioCacheService.isStateReady(getCurrentFile())) {
                    if (canDownload(getCurrentFile())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                    if (isQueued(getCurrentFile())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    if (audioCacheService != null) {
                        String file = getCurrentFile();
                        ItemStatus status = audioCacheService.getState(file);
                        // Stream is offered unless the file is already streaming, downloading,
                        // downloaded, playing or paused.
                        if (status != ItemStatus.STREAMING && status != ItemStatus.DOWNLOADING && status != ItemStatus.DOWNLOADED && status != ItemStatus.PLAYING && status != ItemStatus.PAUSED) {
                            addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                        }
                    }

                    if (isCurrentTrackActive() && audioService.isPlaying())
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);

                } else if (audioService != null) {
                    if (!isCurrentTrackActive() || !audioService.isPlaying())
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    if (isCurrentTrackActive() && audioService.isPlaying())
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                } else {
                    // With no player bound, isCurrentTrackActive is false, so the play entry is
                    // added and audioService is not dereferenced.
                    if (!isCurrentTrackActive() || !audioService.isPlaying())
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }

                // Rewind is offered only once the seek bar has moved past 0.
                if (seekBar != null && seekBar.getProgress() > 0)
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

                if (audioCacheService.isStateReady(getCurrentFile()))
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Dialog 0 is the about dialog; any other id goes to the superclass.
            case 0: {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // The items are kept so that updateDownloadMenuItems and updateGotoItem can toggle them
        // later without rebuilding the menu.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                // The share provider keeps its history of chosen targets in share_history.xml.
                shareProvider.setShareHistoryFileName("share_history.xml");

                String shareText = "";
                String activityTitle = getTitle().toString();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        String title = item.getTitle();
                        String author = item.getArtist();
                        String category = item.getGenre();
                        String pubDate = item.getYear();
                        boolean hasAuthor = (author != null && author.length() > 0);
                        boolean hasCategory = (category != null && category.length() > 0);
                        boolean hasPubDate = (pubDate != null && pubDate.length() > 0);

                        // The share text is the title, then a bracketed list of whichever of
                        // author, category and formatted date are present, then a space and the
                        // item URI. Example: title T, author A, no category and a date that parses
                        // give "T (A, date) URI".
                        if (hasAuthor || hasCategory || hasPubDate) {
                            title += " (";
                            if (hasAuthor) {
                                title += author;
                                if (hasCategory) {
                                    title += ", " + category;
                                }
                                if (hasPubDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        title += ", " + DateUtils.formatDateTime(
                                                this,
                                                date.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE
                                                        | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasCategory) {
                                title += category;
                                if (hasPubDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        title += ", " + DateUtils.formatDateTime(
                                                this,
                                                date.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE
                                                        | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasPubDate) {
                                Date date = DateParser.parse(pubDate);
                                if (date != null) {
                                    title += DateUtils.formatDateTime(
                                            this,
                                            date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_ALL
                                    );
                                }
                            }
                            title += ")";
                        }
                        title = title + " ";
                        shareText = title + item.getUri();
                    }
                } else {
                    // Without a playlist, the share text is the activity title.
                    shareText = activityTitle;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The text is placed in the listening_to string and sent as a plain-text
                // ACTION_SEND intent.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                shareProvider.setShareIntent(shareIntent);
            }
        } else {
            // When sharing is off, the share entry is removed from the inflated menu.
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        SessionTracker.onDestroy();
        super.onDestroy();
        // Drops both background drawables and the view reference once the activity is destroyed.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent replaces the playlist only if it carries one, and changes the shown track
        // only if it gives a TRACK_INDEX.
        if (intent != null) {
            setIntent(intent);
            Playlist sourcePlaylist = (Playlist) intent.getParcelableExtra("PLAYLIST");
            if (sourcePlaylist != null)
                this.playlist = sourcePlaylist;

            int displayTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (displayTrackIndex != -1)
                this.playTrack(displayTrackIndex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.preferences: {
                Intent preferencesIntent = new Intent(this, com.mivorio.dev117207.app163584.PodcastPreferences.class);
                startActivity(preferencesIntent);
                break;
            }
            case R.id.download: {
                // The options-menu download never autoplays, unlike context entry 11.
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFile(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev117207.app163584.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev117207.app163584.extra.FROM_URI", getCurrentFile());
                    downloadIntent.putExtra("com.mivorio.dev117207.app163584.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            }
            case R.id.cancel_download: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFile());
                }
                break;
            }
            case R.id.stop: {
                if (isPlaylistActive()) {
                    Intent stopIntent = new Intent("com.mivorio.dev117207.app163584.audio.action.STOP", null, this, AudioService.class);
                    startService(stopIntent);
                }
                break;
            }
            case R.id.rewind: {
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.putInt(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case R.id.goto_current_track: {
                // Jumps to the playlist's current track, or shows a toast when there is no
                // playlist or no current track.
                if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        playTrack(currentTrack);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.delete: {
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentFile());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev117207.app163584.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev117207.app163584.extra.FROM_URI", getCurrentFile());
                    startService(deleteIntent);
                }
                break;
            }
            default:
                // Unhandled items go to ActionBarHelper first, then to the superclass.
                result = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        SessionTracker.pauseSession();
        SessionTracker.onPause();
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    /**
     * Recomputes the go-to and download entries each time the menu is prepared. Here cancel shows
     * while the file is queued or downloading.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean trackValid = playlist.isSamePlaylist(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();
                // Go-to shows only when the player holds this playlist, the current index is set,
                // and it differs from the shown track.
                boolean visible = (trackValid && current != -1 && current != trackIndex);
                gotoTrackItem.setVisible(visible);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }
        if (audioCacheService != null && playlist != null) {
            String uri = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean visible = (item != null && item.isDownloadable() && !audioCacheService.isStateReady(uri));

            if (downloadItem != null) {
                downloadItem.setVisible(visible && canDownload(uri));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(visible && isQueued(uri));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isStateReady(getCurrentFile()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle args) {
        super.onRestoreInstanceState(args);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);
        // Stored under the key that onCreate reads back.
        args.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SessionTracker.onStart();

        // The playlist comes from the activity's intent, which onNewIntent may have replaced. A
        // restored trackIndex takes precedence over TRACK_INDEX.
        if (playlist == null) {
            Intent intent = this.getIntent();
            playlist = (Playlist) intent.getParcelableExtra("PLAYLIST");
        }
        if (playlist != null) {
            if (trackIndex != -1) {
                playTrack(trackIndex);
            } else {
                Intent intent = this.getIntent();
                if (intent != null) {
                    int displayTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (displayTrackIndex != -1)
                        playTrack(displayTrackIndex);
                }
            }
        }

        playMode = PodcastPreferences.getPlayMode(this);

        // The pending flags prevent a second bind while a connection is still being made. The
        // START intent carries player type 2 like every other request here.
        if (!audioServiceBound && !audioBindPending) {
            audioBindPending = true;
            Intent startIntent = new Intent("com.mivorio.dev117207.app163584.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev117207.app163584.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheBindPending) {
            cacheBindPending = true;
            Intent startIntent = new Intent("com.mivorio.dev117207.app163584.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers are created and registered only while started, and onStop unregisters and
        // clears them, so each is registered at most once.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceStates =
                    new IntentFilter("com.mivorio.dev117207.app163584.broadcast.STATE_CHANGED");
            audioServiceStates.addAction("com.mivorio.dev117207.app163584.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceStates.addAction("com.mivorio.dev117207.app163584.broadcast.POSITION_CHANGED");
            audioServiceStates.addAction("com.mivorio.dev117207.app163584.broadcast.TRACK_CHANGED");
            audioServiceStates.addAction("com.mivorio.dev117207.app163584.broadcast.ERROR");
            audioServiceStates.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast1320_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceStates);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter downloadStates =
                    new IntentFilter("com.mivorio.dev117207.app163584.FileDownloader.broadcast.DOWNLOADED");
            downloadStates.addAction("com.mivorio.dev117207.app163584.FileDownloader.broadcast.PROGRESS");
            downloadStates.addAction("com.mivorio.dev117207.app163584.FileDownloader.broadcast.CANCELLED");
            downloadStates.addAction("com.mivorio.dev117207.app163584.FileDownloader.broadcast.ERROR");
            downloadStates.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast1320_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, downloadStates);
            }
        }

        if (audioCacheReceiver == null) {
            IntentFilter cacheStates =
                    new IntentFilter("com.mivorio.dev117207.app163584.AudioCache.broadcast.DOWNLOADED");
            cacheStates.addAction("com.mivorio.dev117207.app163584.AudioCache.broadcast.STATUS_CHANGE");
            cacheStates.addAction("com.mivorio.dev117207.app163584.AudioCache.broadcast.LOADED");
            cacheStates.addAction("com.mivorio.dev117207.app163584.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheStates.addAction("com.mivorio.dev117207.app163584.AudioCache.broadcast.DELETED");
            cacheStates.addAction("com.mivorio.dev117207.app163584.AudioCache.broadcast.CANCELLED");
            cacheStates.addAction("com.mivorio.dev117207.app163584.AudioCache.broadcast.ERROR");
            cacheStates.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast1320_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, cacheStates);
            }
        }

        // refreshPlaybackUi does nothing until audioService is set, so this call updates the
        // screen only if the player is already connected.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The cache is saved under the file name the cache receiver waits for in LOADED
        // broadcasts: directly when bound, otherwise through a SAVE_CACHE intent. Saving comes
        // before unbinding so the direct call is still possible.
        if (audioCacheService != null) {
            audioCacheService.saveCache("Podcast1320_cache.dat");
        } else {
            Intent startIntent = new Intent("com.mivorio.dev117207.app163584.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
            startIntent.putExtra("com.mivorio.dev117207.app163584.extra.FILENAME", "Podcast1320_cache.dat");
            startService(startIntent);
        }

        // The flags and the service reference are reset together, so the next onStart binds again.
        if (audioServiceBound) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioBindPending = false;
            audioService = null;
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindPending = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // Clearing the cached views makes the next lookup use the current layout.
        statusText = null;
        seekBar = null;

        SessionTracker.onStop();
    }
}
