/*
 * Runs one MediaPlayer at a time for the item the current Playlist points at. It is driven by
 * start commands and by direct calls from bound screens. play() resets the request and retry
 * state, then either prepares a file or asset through loadStream or, for a live stream, posts a
 * PlayStreamTask. Stream lookups run on a single-thread executor, and their answers return to the
 * main thread through post(), which drops an answer once its token field no longer holds it.
 * stopRequests clears those tokens, so any play, stop or error makes outstanding answers be
 * ignored. Every state change goes through setState, which mirrors the state into the playlist and
 * broadcasts it.
 */
package com.mivorio.dev117207.app163584;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The player the radio and podcast screens share: it plays the current item of the playlist it is
 * handed through a MediaPlayer and reports what it does in broadcasts. Live streams go through
 * the stream requests first (playlist lookup, status check, title polling).
 */
public class AudioService extends Service implements AudioFocusListener, PlaybackController,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final String ACTION_START = "com.mivorio.dev117207.app163584.audio.action.START";
    public static final String ACTION_PLAY = "com.mivorio.dev117207.app163584.audio.action.PLAY";
    public static final String ACTION_PAUSE = "com.mivorio.dev117207.app163584.audio.action.PAUSE";
    public static final String ACTION_STOP = "com.mivorio.dev117207.app163584.audio.action.STOP";
    public static final String ACTION_NEXT = "com.mivorio.dev117207.app163584.audio.action.NEXT";
    public static final String ACTION_PREV = "com.mivorio.dev117207.app163584.audio.action.PREV";
    public static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev117207.app163584.broadcast.STATE_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev117207.app163584.broadcast.POSITION_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev117207.app163584.broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev117207.app163584.broadcast.TRACK_CHANGED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev117207.app163584.broadcast.ERROR";
    public static final String EXTRA_STATE = "com.mivorio.dev117207.app163584.extra.STATE";
    public static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev117207.app163584.extra.PLAYER_TYPE";
    public static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev117207.app163584.extra.CURRENT_ITEM";
    public static final String EXTRA_FILE = "com.mivorio.dev117207.app163584.extra.FILE";
    public static final String EXTRA_SEEK_POSITION = "com.mivorio.dev117207.app163584.extra.SEEK_POSITION";
    public static final String EXTRA_TRACK_INDEX = "com.mivorio.dev117207.app163584.extra.TRACK_INDEX";
    public static final String EXTRA_SEEK_TO = "com.mivorio.dev117207.app163584.extra.SEEK_TO";
    public static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev117207.app163584.extra.NOW_PLAYING_TEXT";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev117207.app163584.extra.ERROR_MESSAGE";

    /** Wait before playing a stream URL found again after a dropped connection. */
    public static final long WIFI_PLAY_DELAY = 1000, MOBILE_PLAY_DELAY = 3000;
    /** Interval to look a playing stream's playlist up again. */
    public static final long WIFI_RETRY_DELAY = 300000, MOBILE_RETRY_DELAY = 300000;
    /** Wait after a failed lookup. */
    public static final long WIFI_FAILURE_RETRY_DELAY = 5000, MOBILE_FAILURE_RETRY_DELAY = 10000;
    public static final int WIFI_MAX_RETRIES = 3, MOBILE_MAX_RETRIES = 3;
    private static final long TITLE_POLL_DELAY = 15000;
    /**
     * These values tell performDelayedAction what to run when delayedAction fires.
     */
    private static final int ACTION_LOAD = 1, ACTION_RETRY = 2;

    /**
     * The Handler is created with the service on the main thread, so answers, delayed actions and
     * title polls all run there.
     */
    final Handler handler = new Handler();
    /**
     * This is kept so stopRequests can remove it from the handler if it has been posted there.
     */
    Runnable playRunnable;
    AudioFocusHelper audioFocusHelper;
    volatile PlaybackState state = PlaybackState.Stopped;
    /**
     * pause and stop set this flag, and play clears it. While it is set, playStream and
     * playCurrentItem do nothing, and onPrepared leaves the player Paused.
     */
    boolean playbackCancelled;
    AudioItem currentItem;
    /**
     * play sets streamSource and currentItem to the same playlist item. Broadcasts and
     * getCurrentItem report streamSource, while playCurrentItem and a delayed ACTION_LOAD load
     * currentItem's URI.
     */
    AudioItem streamSource;
    /**
     * Counts reconnections since the last play(). onError and finishStreamUrlRequest compare it
     * with maxRetries.
     */
    int retryCount;
    AudioCacheService cacheService;
    boolean cacheServiceBound;

    /**
     * A single thread means lookups run one at a time, in the order they were submitted.
     */
    private final ExecutorService requests = Executors.newSingleThreadExecutor();
    private final ServiceActionRunnable delayedAction = new ServiceActionRunnable(this);
    private final AudioCacheServiceConnection cacheConnection = new AudioCacheServiceConnection(this);
    private RepeatingTimer positionTimer;
    private MediaPlayer player;
    private boolean prepared;
    private Playlist playlist;
    /**
     * This is -1 until the first play.
     */
    private int trackIndex = -1;
    private int playerType;
    /**
     * When false, onPrepared leaves the prepared player Paused instead of starting it.
     */
    private boolean playOnReady = true;
    private String clientName = "";
    private String nowPlayingText = "";
    /**
     * A position in milliseconds that onPrepared applies once and then resets. 0 means no seek.
     */
    private int seekOnPrepare;
    private boolean playingCached;
    private boolean resumeOnFocus;
    /**
     * Only the most recent schedule counts, because schedule cancels the earlier one first.
     */
    private int pendingAction;
    /**
     * These are identity tokens. A background answer is applied only while its token is still held
     * in one of these fields.
     */
    private Object infoRequest, urlRequest, titleRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocusHelper = new AudioFocusHelper(this, this);
        positionTimer = new RepeatingTimer(new Runnable() {
            @Override
            public void run() {
                if (state == PlaybackState.Playing) {
                    broadcastPosition(getPosition());
                }
            }
        });
        // While the state is Playing, the position is broadcast every second.
        positionTimer.intervalMs = 1000;
        // cacheService is only set once this connection delivers it. Until then, loadStream never
        // chooses a cached copy.
        bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // This runs when the last client unbinds. A stopped player ends itself; any other state is
        // left running.
        if (state == PlaybackState.Stopped) {
            stopSelf();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        positionTimer.stop();
        // Passing null removes every pending post: stream answers, the delayed action, title polls
        // and playRunnable.
        handler.removeCallbacksAndMessages(null);
        // Lookups that are still running are interrupted, and queued ones are discarded.
        requests.shutdownNow();
        audioFocusHelper.abandonFocus();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            seekOnPrepare = intent.getIntExtra(EXTRA_SEEK_TO, 0);
            // Without a track index extra, the playlist's current index is used. With no playlist
            // the index is -1, which play rejects.
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : -1);
            // Example: PLAY for index 2 while track 2 is Paused and prepared resumes from where it
            // stopped. PLAY for index 3 reloads from scratch, starting at EXTRA_SEEK_TO if one was
            // given.
            if (index == trackIndex && state == PlaybackState.Paused && prepared) {
                resume();
            } else {
                play(index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stopPlayback();
        } else if (ACTION_NEXT.equals(action)) {
            // If the playlist will not move, for example at its end, the current playback is left
            // unchanged.
            if (playlist != null && playlist.moveToNext(AdvanceMode.MANUAL)) {
                play(playlist.getCurrentIndex());
            }
        } else if (ACTION_PREV.equals(action)) {
            if (playlist != null && playlist.moveToPrevious()) {
                play(playlist.getCurrentIndex());
            }
        }
        // START_NOT_STICKY means the system does not restart the service by itself after killing
        // it.
        return START_NOT_STICKY;
    }

    // The members the screens call.

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        // Installing a playlist does not start playback or change trackIndex. The playlist is only
        // given the current state.
        this.playlist = playlist;
        if (playlist != null) {
            playlist.setPlaybackState(state);
        }
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setPlayOnReady(boolean playOnReady) {
        this.playOnReady = playOnReady;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREV;
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    public boolean hasCurrentTrack() {
        return currentItem != null && state != PlaybackState.Stopped;
    }

    /** Playing from the network. */
    public boolean isStreaming() {
        // An asset also counts as streaming here, because loadStream only marks cache copies as
        // playingCached.
        return hasCurrentTrack() && !playingCached;
    }

    /** Playing the download cache's copy. */
    public boolean isCachedPlaying() {
        return hasCurrentTrack() && playingCached;
    }

    /** Milliseconds, or -1 without a prepared player. */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        // Returns 0 rather than -1 when no player is prepared.
        return prepared ? player.getDuration() : 0;
    }

    public void seekTo(int ms) {
        // Before preparation, the seek is stored and onPrepared applies it. In both cases the new
        // position is broadcast right away.
        if (prepared) {
            player.seekTo(ms);
        } else {
            seekOnPrepare = ms;
        }
        broadcastPosition(ms);
    }

    /** The playlist's item being played. */
    public AudioItem getCurrentItem() {
        return streamSource;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public PlayOrder getPlayOrder() {
        // Falls back to SEQUENTIAL when there is no playlist.
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    // Playback.

    private void setState(PlaybackState newState) {
        // Every state change goes through here, so the playlist and the listeners always see the
        // same state.
        state = newState;
        if (playlist != null) {
            playlist.setPlaybackState(newState);
        }
        broadcastState();
    }

    private void play(int index) {
        // With no playlist or an invalid index, the current playback is left untouched.
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }
        // The old requests and player are torn down first, so late answers meant for the previous
        // track are dropped.
        stopRequests();
        releasePlayer();
        playlist.setCurrentIndex(index);
        // This must be computed before trackIndex is overwritten. Replaying the same index sends
        // no TRACK_CHANGED.
        boolean changed = index != trackIndex;
        trackIndex = index;
        streamSource = playlist.getItem(index);
        currentItem = streamSource;
        // Each play starts with a fresh retry budget and clears any earlier pause or stop.
        retryCount = 0;
        playbackCancelled = false;
        if (changed) {
            Intent intent = new Intent(BROADCAST_TRACK_CHANGED).putExtra(EXTRA_TRACK_INDEX, index);
            send(intent);
        }
        setDisplayTitle(buildDisplayTitle());
        if (streamSource.isLiveStream()) {
            setState(PlaybackState.Preparing);
            // A live stream goes through its posted task. Any other item is prepared directly by
            // loadStream.
            handler.post(new PlayStreamTask(this, streamSource.getUri()));
        } else {
            loadStream(streamSource.getUri());
        }
    }

    private void resume() {
        // Focus is requested on every start. pollTitle(0) then fetches a title straight away, but
        // only for a live stream.
        audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN);
        player.start();
        positionTimer.start();
        setState(PlaybackState.Playing);
        pollTitle(0);
    }

    private void pause() {
        // Pausing during Preparing still works. prepared is false, so the player is not touched,
        // the state becomes Paused, and onPrepared later sees playbackCancelled and stays Paused.
        playbackCancelled = true;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        positionTimer.stop();
        audioFocusHelper.abandonFocus();
        // A stopped player stays Stopped instead of becoming Paused.
        if (state != PlaybackState.Stopped) {
            setState(PlaybackState.Paused);
        }
    }

    private void stopPlayback() {
        playbackCancelled = true;
        stopRequests();
        releasePlayer();
        audioFocusHelper.abandonFocus();
        setState(PlaybackState.Stopped);
        // The now-playing text is cleared and its change is broadcast.
        setDisplayTitle("");
    }

    @Override
    public void release() {
        releasePlayer();
    }

    private void releasePlayer() {
        positionTimer.stop();
        // prepared is cleared first, so getPosition, getDuration and seekTo stop using the player
        // before it is released.
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Prepares the player for this URL (or the cached copy of the item, or its asset). */
    void loadStream(String url) {
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // The cache is checked by the playlist item's URI, even when url is a different, resolved
        // stream address. A downloaded copy of the item therefore wins.
        String source = streamSource != null ? streamSource.getUri() : url;
        playingCached = cacheService != null && cacheService.isStateReady(source);
        try {
            if (playingCached) {
                player.setDataSource(cacheService.getPath(source));
            } else if (streamSource != null && streamSource.isAsset()) {
                String folder = playlist != null ? playlist.getFolder() : "";
                // Example: folder "music" and url "a.mp3" open "music/a.mp3". An empty folder
                // opens the url as it is.
                AssetFileDescriptor afd = getAssets().openFd(folder.length() > 0 ? folder + "/" + url : url);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                player.setDataSource(url);
            }
            player.prepareAsync();
            // onPrepared or onError arrives later, through the listeners set above.
            setState(PlaybackState.Preparing);
        } catch (Exception e) {
            // Any failure here, such as a missing asset or a bad path, stops playback and
            // broadcasts the error.
            reportError(getString(R.string.error_accessing_audio_file));
        }
    }

    /** Starts a live stream: a playlist file is looked up, a stream URL is checked first. */
    void playStream(final String url) {
        // A pause or stop that happens before the task runs means no lookup is started.
        if (playbackCancelled) {
            return;
        }
        if (StreamRequests.isPlaylistFile(url)) {
            urlRequest = request(new Runnable() {
                @Override
                public void run() {
                    final String[] urls = StreamRequests.lookup(url);
                    // Here `this` is the outer Runnable, which request() returned and stored in
                    // urlRequest. That makes it the token that post() checks.
                    post(this, new Runnable() {
                        @Override
                        public void run() {
                            new StreamUrlRetryHandler(AudioService.this).onStreamUrls(urls[0], urls[1]);
                        }
                    });
                }
            });
        } else {
            // The load task is only created here. It is not posted from this method.
            playRunnable = new LoadStreamTask(this, url);
            infoRequest = request(new Runnable() {
                @Override
                public void run() {
                    final StreamInfo info = StreamRequests.check(url);
                    post(this, new Runnable() {
                        @Override
                        public void run() {
                            new StreamCheckHandler(AudioService.this).onStreamInfo(info);
                            // The info token is cleared after its handler has run.
                            finishStreamInfoRequest();
                        }
                    });
                }
            });
        }
    }

    /** A dropped live stream: find its URL again and play it after a pause. */
    private void reconnect() {
        // The counter is raised before the lookup. With a limit of 3, the first three errors each
        // reconnect and the fourth reports failure.
        retryCount++;
        final String url = streamSource.getUri();
        infoRequest = request(new Runnable() {
            @Override
            public void run() {
                // On the executor, a playlist file is resolved and a plain stream URL is checked.
                final StreamInfo info = StreamRequests.isPlaylistFile(url) ? StreamRequests.resolve(url) : StreamRequests.check(url);
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        new StreamResolvedHandler(AudioService.this).onStreamInfo(info);
                    }
                });
            }
        });
    }

    private Object request(Runnable work) {
        requests.execute(work);
        // The Runnable itself serves as the request's token.
        return work;
    }

    /** Hands a request's answer to the main thread, unless the request was dropped meanwhile. */
    private void post(final Object request, final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This is an identity comparison. A token that has been cleared or replaced means
                // the answer is dropped.
                if (request == infoRequest || request == urlRequest || request == titleRequest) {
                    answer.run();
                }
            }
        });
    }

    private void stopRequests() {
        // Clearing the tokens makes in-flight answers be ignored. Work already running on the
        // executor is not interrupted here.
        infoRequest = urlRequest = titleRequest = null;
        cancelPendingRetry();
        handler.removeCallbacks(playRunnable);
    }

    void finishStreamInfoRequest() {
        infoRequest = null;
    }

    void finishStreamUrlRequest() {
        urlRequest = null;
        // After the URL answer is handled, a stream that is still not playing with its retries
        // used up is reported as an error.
        if (state != PlaybackState.Playing && retryCount >= maxRetries()) {
            reportError(getString(R.string.error_accessing_audio_file));
        }
    }

    private int maxRetries() {
        // The limit is chosen by network type, even though both values are currently equal.
        return NetworkUtil.isWifiConnected(this) ? WIFI_MAX_RETRIES : MOBILE_MAX_RETRIES;
    }

    /** Plays the current item's URL unless it already is. */
    void playCurrentItem() {
        boolean busy = state == PlaybackState.Preparing || state == PlaybackState.Playing;
        // The item is not reloaded while a player is Preparing or Playing, nor after a pause or
        // stop.
        if (!(busy && player != null) && !playbackCancelled) {
            loadStream(currentItem.getUri());
        }
    }

    /** Polls the playing stream's title again while a live stream plays. */
    void scheduleTitleUpdate() {
        pollTitle(TITLE_POLL_DELAY);
    }

    private void pollTitle(long delayMs) {
        // Any earlier poll is cancelled by clearing its token, even if no new poll is started.
        titleRequest = null;
        if (state == PlaybackState.Playing && streamSource != null && streamSource.isLiveStream()) {
            final String url = currentItem.getUri();
            // A fresh token is used. Both the delayed start and the answer check it, so a newer
            // poll or stopRequests supersedes this one.
            final Object request = new Object();
            titleRequest = request;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (titleRequest == request) {
                        requests.execute(new Runnable() {
                            @Override
                            public void run() {
                                final StreamTitle title = StreamRequests.title(url);
                                post(request, new Runnable() {
                                    @Override
                                    public void run() {
                                        new TitleUpdateHandler(AudioService.this).onTitleUpdated(title);
                                    }
                                });
                            }
                        });
                    }
                }
            }, delayMs);
        }
    }

    void schedulePlayback(String title, long delayMs) {
        schedule(ACTION_LOAD, title, delayMs);
    }

    void scheduleRetry(String title, long delayMs) {
        schedule(ACTION_RETRY, title, delayMs);
    }

    private void schedule(int action, String title, long delayMs) {
        // Only one delayed action can be pending. Scheduling replaces the previous one and shows
        // the given title immediately.
        cancelPendingRetry();
        pendingAction = action;
        setDisplayTitle(title);
        handler.postDelayed(delayedAction, delayMs);
    }

    void cancelPendingRetry() {
        handler.removeCallbacks(delayedAction);
    }

    void performDelayedAction() {
        if (pendingAction == ACTION_LOAD) {
            // ACTION_LOAD prepares currentItem's URI directly, while ACTION_RETRY restarts the
            // lookup from streamSource.
            loadStream(currentItem.getUri());
        } else if (pendingAction == ACTION_RETRY && streamSource != null) {
            playStream(streamSource.getUri());
        }
    }

    String buildDisplayTitle() {
        if (currentItem == null) {
            return "";
        }
        String artist = currentItem.getArtist();
        // Example: title "Song" and artist "Band" give "Song - Band". An empty artist gives
        // "Song".
        return currentItem.getTitle() + (artist.length() > 0 ? " - " + artist : "");
    }

    void setDisplayTitle(String text) {
        // A broadcast is only sent when the text actually changes.
        if (!text.equals(nowPlayingText)) {
            nowPlayingText = text;
            send(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, text));
        }
    }

    void notifyItemChanged() {
        broadcastState();
    }

    /** Stops on an error the user has to see. */
    void reportError(String message) {
        // This is the same teardown as stopPlayback, except that the now-playing text is kept,
        // playbackCancelled is not set, and an error broadcast is added.
        stopRequests();
        releasePlayer();
        audioFocusHelper.abandonFocus();
        setState(PlaybackState.Stopped);
        send(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    // MediaPlayer and focus callbacks.

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (seekOnPrepare > 0) {
            // The seek is applied before playback starts.
            mp.seekTo(seekOnPrepare);
            seekOnPrepare = 0;
        }
        // The player stays Paused when the client turned off autoplay, or when a pause or stop
        // happened during preparation.
        if (playOnReady && !playbackCancelled) {
            resume();
        } else {
            setState(PlaybackState.Paused);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        positionTimer.stop();
        // If the playlist does not advance after a track ends, playback stops and the now-playing
        // text is cleared.
        if (playlist != null && playlist.moveToNext(AdvanceMode.AUTOMATIC)) {
            play(playlist.getCurrentIndex());
        } else {
            stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only live streams reconnect. Files, assets and streams that have used up their retries
        // report the error.
        if (streamSource != null && streamSource.isLiveStream() && retryCount < maxRetries() && !playbackCancelled) {
            releasePlayer();
            reconnect();
        } else {
            reportError(getString(R.string.error_accessing_audio_file));
        }
        // Returning true keeps MediaPlayer from also calling onCompletion after an error.
        return true;
    }

    @Override
    public void onFocusGained() {
        if (player != null) {
            // Restores full volume after ducking.
            player.setVolume(1f, 1f);
        }
        if (resumeOnFocus && state == PlaybackState.Paused) {
            resumeOnFocus = false;
            resume();
        }
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        if (canDuck) {
            if (player != null) {
                // While ducking, the volume drops to 20%.
                player.setVolume(0.2f, 0.2f);
            }
        } else {
            if (state == PlaybackState.Playing) {
                pause();
                resumeOnFocus = true;
                // pause() set playbackCancelled, so it is cleared again. A focus loss does not
                // count as a user pause, and resumeOnFocus lets the next focus gain resume
                // playback.
                playbackCancelled = false;
            }
        }
    }

    // Broadcasts.

    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits the broadcast to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    void broadcastState() {
        // The state is sent as its enum name. The current item can be null.
        send(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, state.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType).putExtra(EXTRA_CURRENT_ITEM, streamSource));
    }

    private void broadcastPosition(int position) {
        // The URI is "" when there is no current item.
        send(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, position)
                .putExtra(EXTRA_FILE, streamSource != null ? streamSource.getUri() : ""));
    }
}
