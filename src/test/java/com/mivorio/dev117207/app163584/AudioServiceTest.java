/*
 * Robolectric tests of AudioService, driven directly through onStartCommand with player type 3. A
 * LocalServer serves playlist files, streams and the /7.html status page, and sources are
 * registered up front with the shadowed media player. Each test observes the service through its
 * getters and through the broadcasts it sends, with state names read in send order from the
 * recorded intents. setUp creates an AudioCacheService before the AudioService, so the
 * cached-track test can seed entries before play, and tearDown closes the server.
 */
package com.mivorio.dev117207.app163584;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Stream and file URIs are built on this host, and requests to it reach the paths the
     * LocalServer serves in these tests.
     */
    static final String HOST = "http://radio.developer.example";
    LocalServer server;
    AudioCacheService cache;
    AudioService service;

    /** The device's part: the player can play these sources (files 10 s long, live streams an hour), ready after 200 ms. */
    static void playable(String... sources) {
        for (String source : sources) {
            // A source containing "live" gets an hour, so streams do not end during a test, while
            // 10 s files let runFor(10500) reach the end of a track.
            int length = source.contains("live") ? 3600000 : 10000;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(length, 200));
        }
    }

    /**
     * Builds a Playlist titled "Track 0", "Track 1" and so on in file order; the type array always
     * holds three copies of type, matching the playlists of at most three files used here.
     */
    static Playlist playlist(String type, String... files) {
        String[] titles = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            titles[i] = "Track " + i;
        }
        return new PlaylistBuilder("Radio5604/test", "x").addTracks(files, titles, new String[0], new String[] {type, type, type}).build();
    }

    /**
     * A play intent for one playlist index, with the player type 3 that each test in this class
     * uses.
     */
    static Intent play(int index) {
        return new Intent(AudioService.ACTION_PLAY).putExtra(AudioService.EXTRA_TRACK_INDEX, index)
                .putExtra(AudioService.EXTRA_PLAYER_TYPE, 3);
    }

    /**
     * Collects the EXTRA_STATE of each state-changed broadcast in send order, so tests can compare
     * whole sequences or slice off those sent after a point.
     */
    List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) {
            if (i.getAction().equals(AudioService.BROADCAST_STATE_CHANGED)) {
                states.add(i.getStringExtra(AudioService.EXTRA_STATE));
            }
        }
        return states;
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        cache = Host.bindable(AudioCacheService.class, AudioCacheService.ACTION_START);
        service = Robolectric.buildService(AudioService.class).create().get();
        // Lets work queued while the services were created run before a test begins.
        Host.idle();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void playsPausesStopsAndMovesThroughThePlaylist() {
        String a = HOST + "/a.mp3", b = HOST + "/b.mp3", c = HOST + "/c.mp3";
        playable(a, b, c);
        Playlist list = playlist("url", a, b, c);
        service.setPlaylist(list);
        // Starts index 1 at 3000 ms. After 200 ms of preparing and 2000 ms of play the position is
        // about 4800, so the check for at least 4000 leaves slack.
        service.onStartCommand(play(1).putExtra(AudioService.EXTRA_SEEK_TO, 3000), 0, 1);
        Host.runFor(300);
        // runFor(300) outlasts the 200 ms prepare delay, so exactly Preparing then Playing have
        // been broadcast.
        assertEquals(List.of("Preparing", "Playing"), states());
        Intent playing = Host.last("STATE_CHANGED");
        assertEquals(b, ((AudioItem) playing.getParcelableExtra(AudioService.EXTRA_CURRENT_ITEM)).getUri());
        assertEquals("Track 1", Host.last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(AudioService.EXTRA_NOW_PLAYING_TEXT));
        assertEquals(1, Host.last("TRACK_CHANGED").getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
        assertEquals(PlaybackState.Playing, list.getPlaybackState());
        Host.runFor(2000);
        int position = Host.last("POSITION_CHANGED").getIntExtra(AudioService.EXTRA_SEEK_POSITION, -1);
        assertTrue("position " + position, position >= 4000);
        assertEquals(b, Host.last("POSITION_CHANGED").getStringExtra(AudioService.EXTRA_FILE));

        // Pause, then play on the same index resumes the current track rather than switching, as
        // the index stays 1.
        service.onStartCommand(new Intent(AudioService.ACTION_PAUSE), 0, 2);
        assertTrue(service.isPaused());
        service.onStartCommand(play(1), 0, 3);
        assertTrue(service.isPlaying());
        assertEquals(1, service.getTrackIndex());

        service.onStartCommand(new Intent(AudioService.ACTION_NEXT), 0, 4);
        Host.runFor(300);
        assertEquals(2, service.getTrackIndex());
        assertEquals(c, service.getCurrentItem().getUri());
        // Two PREV commands from index 2 reach index 0 before the 300 ms run lets it prepare.
        service.onStartCommand(new Intent(AudioService.ACTION_PREV), 0, 5);
        service.onStartCommand(new Intent(AudioService.ACTION_PREV), 0, 6);
        Host.runFor(300);
        assertEquals(0, Host.last("TRACK_CHANGED").getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
        assertTrue(service.isPlaying());

        // when a track ends the repeat mode decides: one track plays it again, off stops at the end
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // 10500 ms outlasts a 10 s file, so the track ends once. With ONE_TRACK index 0 plays
        // again; with OFF the next 10500 ms moves on to index 1.
        Host.runFor(10500);
        assertEquals(0, service.getTrackIndex());
        assertTrue(service.isPlaying());
        service.setRepeatMode(RepeatMode.OFF);
        Host.runFor(10500);
        assertEquals(1, service.getTrackIndex());
        // Playing the last index with repeat off must stop at its end rather than wrap to index 0.
        list.setCurrentIndex(2);
        service.onStartCommand(play(2), 0, 7);
        Host.runFor(10500);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());

        service.onStartCommand(play(0), 0, 8);
        Host.runFor(300);
        service.onStartCommand(new Intent(AudioService.ACTION_STOP), 0, 9);
        assertEquals("Stopped", Host.last("STATE_CHANGED").getStringExtra(AudioService.EXTRA_STATE));
        assertEquals(-1, service.getPosition());
        assertEquals("", service.getNowPlayingText());
    }

    @Test
    public void streamsAreResolvedCheckedAndRetried() {
        // station1.pls has one working entry. station2.m3u lists a dead URL first, so only a
        // lookup that tries each entry finds live2. The #EXTM3U line is skipped because it is
        // neither a FileN= line nor an http URL.
        server.serve("/station1.pls", "audio/x-scpls", ("[playlist]\nFile1=" + HOST + "/live1\nNumberOfEntries=1\n").getBytes());
        server.serve("/station2.m3u", "audio/x-mpegurl", ("#EXTM3U\n" + HOST + "/dead\n" + HOST + "/live2\n").getBytes());
        server.serve("/live1", "audio/mpeg", new byte[100]);
        server.serve("/live2", "audio/mpeg", new byte[100]);
        // Parses as 12 current listeners, status 1, peak 40, max 100, unique 10, bitrate 128 and
        // title "Song A, live"; splitting with a limit of 7 keeps the comma inside the title.
        server.serve("/7.html", "text/html", "<html><body>12,1,40,100,10,128,Song A, live</body></html>".getBytes());
        // live3 is registered with the player but not served, so its check rests on the host's
        // status page alone.
        playable(HOST + "/live1", HOST + "/live2", HOST + "/live3");
        Playlist list = playlist("stream", HOST + "/station1.pls", HOST + "/station2.m3u", HOST + "/live3");
        service.setPlaylist(list);

        service.onStartCommand(play(0), 0, 1);
        Host.await(() -> service.isPlaying());
        // The current item keeps the playlist-file URI even though playback uses one of its
        // entries.
        assertEquals(HOST + "/station1.pls", service.getCurrentItem().getUri());
        // The now-playing text comes from the song title on the shared /7.html page.
        Host.await(() -> "Song A, live".equals(service.getNowPlayingText()));

        service.onStartCommand(play(1), 0, 2);
        Host.await(() -> service.isPlaying() && service.getTrackIndex() == 1);
        // a dropped stream reconnects to the entry that answered, not to the dead first one
        int before = states().size();
        // A call to onError with a null player stands for a dropped stream. The test passes once a
        // new Preparing follows this point with playback resumed, and fails if an ERROR action
        // appears instead.
        service.onError(null, 1, 0);
        Host.await(() -> states().subList(before, states().size()).contains("Preparing") && service.isPlaying()
                || Host.actions().contains("ERROR"));
        assertFalse(Host.actions().contains("ERROR"));

        // a stream whose status page says it is off the air
        server.serve("/7.html", "text/html", "<html><body>0,0,40,100,10,128,</body></html>".getBytes());
        service.onStartCommand(play(2), 0, 3);
        Host.await(() -> Host.actions().contains("ERROR"));
        assertEquals(Host.app().getString(R.string.shoutcast_stream_offline),
                Host.last("broadcast.ERROR").getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());

        // a playlist file that cannot be fetched is looked up again, then reported
        server.bodies.remove("/station1.pls");
        int errors = Host.actions().size();
        service.onStartCommand(play(0), 0, 4);
        // Waiting for the first retry before looking for ERROR shows the lookup was repeated
        // rather than failing at once.
        Host.await(() -> service.retryCount == 1);
        Host.await(() -> Host.actions().subList(errors, Host.actions().size()).contains("ERROR"));
        assertEquals(AudioService.WIFI_MAX_RETRIES, service.retryCount);
        assertEquals(Host.app().getString(R.string.error_accessing_audio_file),
                Host.last("broadcast.ERROR").getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
    }

    @Test
    public void aCachedTrackPlaysFromItsFile() throws Exception {
        String episode = "http://podcast.developer.example/ep1.mp3";
        // The cache maps the episode URI to a local file and marks it ready. Only the file path is
        // registered as playable, so playing must go through the file.
        File file = new File(Host.app().getFilesDir(), "ep1.mp3");
        Files.write(file.toPath(), new byte[10]);
        cache.putString(episode, file.getPath());
        cache.putBoolean(episode, true);
        playable(file.getPath());
        service.setPlaylist(playlist("url", episode));
        service.onStartCommand(play(0), 0, 1);
        Host.runFor(300);
        assertTrue(service.isPlaying());
        assertTrue(service.isCachedPlaying());
        assertFalse(service.isStreaming());
    }

    @Test
    public void cancelledOrUnreadableTrackInfoReportsNothingOrEmpty() throws Exception {
        server.serve("/station1.pls", "audio/x-scpls", ("File1=" + HOST + "/live1\n").getBytes());
        List<StreamMetadata> streams = new ArrayList<>();
        // The listener is a list's add method, so any delivered result shows up in streams.
        UrlTrackInfoLoader cancelled = new UrlTrackInfoLoader(streams::add);
        cancelled.execute(HOST + "/station1.pls");
        // Cancelling right after execute must leave streams empty, since onCancelled clears the
        // listener and onPostExecute checks isCancelled.
        cancelled.cancel(true);
        Host.runFor(500);
        assertTrue(streams.isEmpty());

        List<AudioMetadata> tags = new ArrayList<>();
        // The retriever throws for this path. FileTrackInfoLoader must still deliver exactly one
        // result: the shared empty AudioMetadata, compared by identity.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/missing.mp3"), new IllegalArgumentException());
        new FileTrackInfoLoader(tags::add).execute("/missing.mp3");
        Host.await(() -> tags.size() == 1);
        assertTrue(tags.get(0) == AudioMetadata.empty());
    }

    @Test
    public void setRingtoneServiceSetsTheSoundOrReportsAnError() throws Exception {
        File file = new File(Host.app().getFilesDir(), "tone.mp3");
        Files.write(file.toPath(), "tone".getBytes(StandardCharsets.UTF_8));
        // The service gets the item, a folder name and the notification ringtone type as extras
        // under its PREFIX.
        Intent intent = new Intent(Host.app(), SetRingtoneService.class)
                .putExtra(SetRingtoneService.PREFIX + "AUDIO_ITEM", playlist("file", file.getPath()).getItem(0))
                .putExtra(SetRingtoneService.PREFIX + "AUDIO_FOLDER", "Radio5604")
                .putExtra(SetRingtoneService.PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
        Host.run(intent);
        assertTrue(Host.last("SetRingtoneService.RINGTONE_SET") != null);
        String set = Settings.System.getString(Host.app().getContentResolver(), Settings.System.NOTIFICATION_SOUND);
        // The notification sound must be a media content URI whose data reads back as the file's
        // bytes.
        assertTrue(set, set.startsWith("content://media/"));
        try (java.io.InputStream copy = Host.app().getContentResolver().openInputStream(android.net.Uri.parse(set))) {
            assertEquals("tone", new String(copy.readAllBytes(), StandardCharsets.UTF_8));
        }

        // With the source file deleted, the same intent must end with ERROR as the last broadcast
        // action.
        file.delete();
        Host.run(intent);
        assertEquals("ERROR", Host.actions().get(Host.actions().size() - 1));
    }
}
