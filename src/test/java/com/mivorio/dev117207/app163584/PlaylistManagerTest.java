/*
 * Drives the two playlist manager services by calling onHandleIntent on them directly. It then
 * checks the broadcasts they send, which Robolectric records on the application's shadow. Requests
 * are built by the expand and load helpers. The screen name goes into the action string, and every
 * extra key shares the prefix P. Each check reads the newest broadcast whose action ends with a
 * given suffix, so earlier broadcasts in the same test do not get in the way. A playlist saved by
 * one EXPAND is read back by a later LOAD handled by a separate service instance.
 */
package com.mivorio.dev117207.app163584;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Shared prefix of every extra key the managers read and send; names such as PLAYLIST,
     * FILENAME or STATUS are appended to it.
     */
    static final String P = "com.mivorio.dev117207.app163584.PlaylistManager.extra.";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Defaults to the Podcast1320 track arrays. Callers can put the same keys again to switch
     * arrays, because a later putExtra replaces the earlier value. SAVE_AFTER_EXPANDING is set on
     * every request, and the filename is where the first test later finds the saved playlist.
     */
    static Intent expand(String screen, Playlist template, String filename) {
        return new Intent("com.mivorio.dev117207.app163584." + screen + ".PlaylistManager.action.EXPAND")
                .putExtra(P + "PLAYLIST", template)
                .putExtra(P + "FILES_RES_ID", R.array.Podcast1320_track_files)
                .putExtra(P + "TITLES_RES_ID", R.array.Podcast1320_track_titles)
                .putExtra(P + "DESCRIPTIONS_RES_ID", R.array.Podcast1320_track_descriptions)
                .putExtra(P + "TRACK_TYPES_RES_ID", R.array.Podcast1320_track_types)
                .putExtra(P + "FILENAME", filename)
                .putExtra(P + "SAVE_AFTER_EXPANDING", true);
    }

    /**
     * maxAge is the oldest saved playlist, in milliseconds, that should be accepted. In the cases
     * below, 0 loads a playlist stamped at 1000 ms, while 60000 reports that same playlist as
     * STALE.
     */
    static Intent load(String screen, String filename, long maxAge) {
        return new Intent("com.mivorio.dev117207.app163584." + screen + ".PlaylistManager.action.LOAD")
                .putExtra(P + "FILENAME", filename).putExtra(P + "MAX_AGE_MILLISECS", maxAge);
    }

    /**
     * Manual expand, sequential order, no repeat, tied to the Podcast1320 activity class. The id
     * given here is what an ERROR broadcast reports back as PLAYLIST_ID.
     */
    static Playlist template(String id) {
        return new PlaylistBuilder(RuntimeEnvironment.getApplication()).setId(id).setExpandMode(ExpandMode.MANUAL)
                .setPlayOrder(PlayOrder.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
                .setActivityClassName("com.mivorio.dev117207.app163584.Podcast1320").build();
    }

    List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    /**
     * Walks backwards so the newest match wins. When nothing matches, the AssertionError message
     * lists every recorded broadcast, which shows what the manager actually sent.
     */
    Intent last(String suffix) {
        for (int i = broadcasts().size() - 1; i >= 0; i--) {
            if (broadcasts().get(i).getAction().endsWith(suffix)) {
                return broadcasts().get(i);
            }
        }
        throw new AssertionError("no " + suffix + " in " + broadcasts());
    }

    @Test
    public void expandFetchesTheFeedSavesAndLoadsItBack() throws Exception {
        // The server is closed as soon as the expand returns. So the LOAD further down can only
        // get its data from the saved file, not from the feed.
        try (LocalServer server = new LocalServer()) {
            server.serve("/feed.xml", "application/rss+xml", LocalServer.FEED.getBytes(StandardCharsets.UTF_8));
            Podcast1320_PlaylistManager manager = Robolectric.buildService(Podcast1320_PlaylistManager.class).create().get();
            manager.onHandleIntent(expand("Podcast1320", template("Podcast1320/podcast_playlist"), "Podcast1320_playlist.json"));
        }
        Playlist expanded = last("PLAYLIST_EXPANDED").getParcelableExtra(P + "PLAYLIST");
        assertEquals(3, expanded.size());
        AudioItem first = expanded.getItem(0);
        assertEquals("Episode 2", first.getTitle());
        assertEquals("http://podcast.developer.example/ep2.mp3", first.getUri());
        assertEquals("Second one", first.getDescription());
        // getYear returns a whole date-and-time string here, not only a year.
        assertEquals("Tue, 02 Dec 2025 10:00:00 +0000", first.getYear());
        assertEquals(3723, first.getDuration());
        assertEquals("Host", first.getArtist());
        assertEquals("Mivorio Cast", first.getAlbum());
        assertEquals("Talk", first.getGenre());
        assertTrue(first.isDownloadable());
        assertEquals("First", expanded.getItem(1).getDescription());
        assertEquals(95, expanded.getItem(1).getDuration());
        assertEquals("Podcast1320_playlist.json", last("PLAYLIST_SAVED").getStringExtra(P + "FILENAME"));
        // Besides broadcasting, the manager records its last status under STATUS in a
        // SharedPreferences file named after the screen.
        assertEquals("SAVED", app.getSharedPreferences("com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager", 0)
                .getString("STATUS", ""));

        // A new service instance, so the load cannot reuse anything held by the instance that
        // expanded.
        Podcast1320_PlaylistManager manager = Robolectric.buildService(Podcast1320_PlaylistManager.class).create().get();
        manager.onHandleIntent(load("Podcast1320", "Podcast1320_playlist.json", 86400000L));
        Playlist loaded = last("PLAYLIST_LOADED").getParcelableExtra(P + "PLAYLIST");
        assertEquals(expanded.getId(), loaded.getId());
        // The folder matches the part of the playlist id before the slash.
        assertEquals("Podcast1320", loaded.getFolder());
        assertEquals(expanded.getActivityClassName(), loaded.getActivityClassName());
        // The item lists are compared as a whole, which relies on AudioItem's equals.
        assertEquals(expanded.items, loaded.items);
    }

    @Test
    public void radioManagerExpandsItsStationsAndReportsAFailedFetch() throws Exception {
        Radio5604_PlaylistManager manager = Robolectric.buildService(Radio5604_PlaylistManager.class).create().get();
        // Swaps in the Radio5604 arrays. The filename is empty and no server is open, yet two
        // stations are still expected back.
        manager.onHandleIntent(expand("Radio5604", template("Radio5604/radio_playlist"), "")
                .putExtra(P + "FILES_RES_ID", R.array.Radio5604_track_files)
                .putExtra(P + "TITLES_RES_ID", R.array.Radio5604_track_titles)
                .putExtra(P + "DESCRIPTIONS_RES_ID", R.array.Radio5604_track_descriptions)
                .putExtra(P + "TRACK_TYPES_RES_ID", R.array.Radio5604_track_types));
        Playlist stations = last("PLAYLIST_EXPANDED").getParcelableExtra(P + "PLAYLIST");
        assertEquals(2, stations.size());
        assertTrue(stations.getItem(1).isLiveStream());
        assertEquals("Station Two", stations.getItem(1).getTitle());

        // This server has no paths registered, so this expand must end in ERROR_EXPANDING. It must
        // report the template's id and leave no file under the requested name.
        try (LocalServer server = new LocalServer()) {
            manager.onHandleIntent(expand("Radio5604", template("Radio5604/radio_playlist"), "Radio5604_playlist.json"));
        }
        Intent error = last("ERROR");
        assertEquals("ERROR_EXPANDING", error.getStringExtra(P + "STATUS"));
        assertEquals("Radio5604/radio_playlist", error.getStringExtra(P + "PLAYLIST_ID"));
        assertFalse(new File(app.getFilesDir(), "Radio5604_playlist.json").exists());
    }

    @Test
    public void loadAnswersStaleNotFoundAndErrorAndCancelEndsLaterWork() throws Exception {
        // A timestamp of 1000 ms is far older than 60000 ms before the test's current time, so the
        // first load below must be refused as STALE.
        Playlist old = new PlaylistBuilder("Radio5604/radio_playlist", "x").setTimestamp(1000L)
                .addTracks(new String[] {"/sdcard/a.mp3"}, new String[] {"A"}, new String[0], new String[0]).build();
        new PlaylistSerializer(old).write(app, "old.json");
        // Non-JSON text, used to drive the ERROR_LOADING path.
        try (FileOutputStream out = app.openFileOutput("broken.json", 0)) {
            out.write("{not json".getBytes(StandardCharsets.UTF_8));
        }

        Radio5604_PlaylistManager manager = Robolectric.buildService(Radio5604_PlaylistManager.class).create().get();
        manager.onHandleIntent(load("Radio5604", "old.json", 60000L));
        assertEquals("STALE", last("PLAYLIST_NOT_LOADED").getStringExtra(P + "STATUS"));
        manager.onHandleIntent(load("Radio5604", "old.json", 0L));
        assertEquals(1, ((Playlist) last("PLAYLIST_LOADED").getParcelableExtra(P + "PLAYLIST")).size());
        manager.onHandleIntent(load("Radio5604", "missing.json", 0L));
        assertEquals("NOT_FOUND", last("PLAYLIST_NOT_LOADED").getStringExtra(P + "STATUS"));
        // a malformed file ends as an error, so the next screen asks again
        manager.onHandleIntent(load("Radio5604", "broken.json", 0L));
        assertEquals("ERROR_LOADING", last("PLAYLIST_NOT_LOADED").getStringExtra(P + "STATUS"));
        // The loading flag must be cleared after a failed load, or later requests would still see
        // a load in progress.
        assertFalse(Radio5604_PlaylistManager.isLoading(manager));
        // An empty filename ends in a broadcast whose action ends in ERROR, not in
        // PLAYLIST_NOT_LOADED, though the status is still ERROR_LOADING.
        manager.onHandleIntent(load("Radio5604", "", 0L));
        assertEquals("ERROR_LOADING", last("ERROR").getStringExtra(P + "STATUS"));

        Intent cancel = new Intent("com.mivorio.dev117207.app163584.Radio5604.PlaylistManager.action.CANCEL");
        // CANCEL goes through onStartCommand, as the system would deliver it, and takes effect on
        // requests that this same instance handles afterwards.
        manager.onStartCommand(cancel, 0, 1);
        int before = broadcasts().size();
        manager.onHandleIntent(expand("Radio5604", template("Radio5604/radio_playlist"), ""));
        // The cancelled expand sends exactly one broadcast: the ERROR carrying
        // CANCELLED_EXPANDING.
        assertEquals(before + 1, broadcasts().size());
        assertEquals("CANCELLED_EXPANDING", last("ERROR").getStringExtra(P + "STATUS"));
        // The cancel still applies to the following load, so handling one request does not use it
        // up.
        manager.onHandleIntent(load("Radio5604", "old.json", 0L));
        assertEquals("CANCELLED_LOADING", last("ERROR").getStringExtra(P + "STATUS"));

        // Same check on the podcast manager, plus a check that its expanding flag is cleared after
        // the cancelled expand.
        Podcast1320_PlaylistManager podcast = Robolectric.buildService(Podcast1320_PlaylistManager.class).create().get();
        podcast.onStartCommand(new Intent("com.mivorio.dev117207.app163584.Podcast1320.PlaylistManager.action.CANCEL"), 0, 1);
        podcast.onHandleIntent(expand("Podcast1320", template("Podcast1320/p"), ""));
        assertEquals("CANCELLED_EXPANDING", last("ERROR").getStringExtra(P + "STATUS"));
        assertFalse(Podcast1320_PlaylistManager.isExpanding(podcast));
    }
}
