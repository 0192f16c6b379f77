/*
 * Runs the Podcast1320 list screen and its episode screen against a LocalServer that serves a feed
 * and two 30000-byte episode files. The audio and cache services are hosted through Host. After
 * each action that starts work, the tests call deliverStarted, then use Host.runFor, await or idle
 * to let playback and downloads progress before asserting. Context menu actions are picked with
 * RadioScreenTest.contextItem, which puts the action number in the group and the row in the id.
 */
package com.mivorio.dev117207.app163584;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PodcastScreenTest {
    static final String EP1 = "http://podcast.developer.example/ep1.mp3";
    static final String EP2 = "http://podcast.developer.example/ep2.mp3";
    LocalServer server;
    AudioService audio;
    AudioCacheService cache;
    Podcast1320 podcast;

    /**
     * Hands both services to Host, unlike the radio test, which passes no cache service.
     */
    void deliverStarted() {
        Host.deliverStarted(audio, cache);
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.serve("/feed.xml", "application/rss+xml", LocalServer.FEED.getBytes(StandardCharsets.UTF_8));
        server.serve("/ep1.mp3", "audio/mpeg", new byte[30000]);
        server.serve("/ep2.mp3", "audio/mpeg", new byte[30000]);
        AudioServiceTest.playable(EP1, EP2);
        // External storage is reported as mounted before any service or screen starts.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The cache service is bound first, then the audio service, and only then is the activity
        // built, so the screen finds both services available.
        cache = Host.bindable(AudioCacheService.class, AudioCacheService.ACTION_START);
        audio = Host.bindable(AudioService.class, AudioService.ACTION_START);
        podcast = Robolectric.buildActivity(Podcast1320.class).setup().get();
        Host.idle();
        deliverStarted();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void listExpandsTheFeedLoadsASavedOneAndRefreshes() {
        ListView list = podcast.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Episode 2", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertTrue(Host.actions().contains("PLAYLIST_SAVED"));

        // a fresh saved playlist is loaded, not fetched again
        server.bodies.remove("/feed.xml");
        // With the feed path gone, three rows can only come from the file the first screen saved.
        Podcast1320 again = Robolectric.buildActivity(Podcast1320.class).setup().get();
        deliverStarted();
        assertTrue(Host.actions().contains("PLAYLIST_LOADED"));
        assertEquals(3, again.getListView().getAdapter().getCount());

        // refresh expands again: the feed now fails, and the list stays
        again.onOptionsItemSelected(WebPageTest.item(R.id.refresh));
        deliverStarted();
        // The status is read from the newest ERROR broadcast. The row count check below shows that
        // the failed refresh left the loaded list in place.
        assertEquals("ERROR_EXPANDING", Host.last("PlaylistManager.broadcast.ERROR")
                .getStringExtra("com.mivorio.dev117207.app163584.PlaylistManager.extra.STATUS"));
        assertEquals(3, again.getListView().getAdapter().getCount());

        // goto current track opens the episode being played
        podcast.onContextItemSelected(RadioScreenTest.contextItem(15, 1));
        // Action 15 plays row 1, so the episode screen must then open at TRACK_INDEX 1.
        deliverStarted();
        Host.runFor(300);
        assertTrue(audio.isPlaying());
        podcast.onOptionsItemSelected(WebPageTest.item(R.id.goto_current_track));
        Intent open = shadowOf(podcast).getNextStartedActivity();
        assertEquals(Podcast1320_Episode.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("TRACK_INDEX", -1));

        // the repeat indicator steps on from the playlist's own mode
        android.view.View repeat = new android.view.View(podcast);
        repeat.setId(R.id.indicator_repeat_box);
        // Each click moves the repeat mode on one step. Two clicks are expected to end at
        // ALL_TRACKS.
        podcast.onClick(repeat);
        podcast.onClick(repeat);
        assertEquals(RepeatMode.ALL_TRACKS, podcast.playlist.getRepeatMode());
    }

    /**
     * Builds the row fresh from the adapter, with no recycled view, so the subtitle reflects the
     * item's current download state.
     */
    static String row(ListView list, int position) {
        android.view.View view = list.getAdapter().getView(position, null, list);
        return ((android.widget.TextView) view.findViewById(R.id.row_subtitle)).getText().toString();
    }

    @Test
    public void contextActionsPlayDownloadDeleteShareAndShowInfo() {
        ListView list = podcast.getListView();
        // Group 14 plays row 0 (Episode 2), 16 pauses, 18 rewinds to position 0 and 17 stops.
        // These are the same group numbers the screen's context menu uses.
        podcast.onContextItemSelected(RadioScreenTest.contextItem(14, 0));
        deliverStarted();
        Host.runFor(300);
        assertTrue(audio.isPlaying());
        assertEquals(EP2, audio.getCurrentItem().getUri());
        Host.runFor(2000);
        podcast.onContextItemSelected(RadioScreenTest.contextItem(16, 0));
        deliverStarted();
        assertTrue(audio.isPaused());
        podcast.onContextItemSelected(RadioScreenTest.contextItem(18, 0));
        Host.runFor(50);
        assertEquals(0, audio.getPosition());
        podcast.onContextItemSelected(RadioScreenTest.contextItem(17, 0));
        deliverStarted();
        assertEquals(PlaybackState.Stopped, audio.getPlaybackState());

        // Group 12 queues row 1 for download. The subtitle reads queued right away and downloaded
        // only after deliverStarted lets the cache service run.
        podcast.onContextItemSelected(RadioScreenTest.contextItem(12, 1));
        assertEquals(podcast.getString(R.string.status_queued), row(list, 1));
        deliverStarted();
        assertEquals(podcast.getString(R.string.status_downloaded), row(list, 1));
        assertTrue(cache.isStateReady(EP1));
        // Group 19 deletes the download. Deletion runs asynchronously, so the test waits until the
        // cache no longer reports EP1 ready, then checks for a DELETED broadcast.
        podcast.onContextItemSelected(RadioScreenTest.contextItem(19, 1));
        Host.await(() -> !cache.isStateReady(EP1));
        assertTrue(Host.actions().contains("DELETED"));

        // Marks the cached copy, named by getTitle, as playable, so group 11 plays row 1 from the
        // cache rather than the network.
        AudioServiceTest.playable(cache.getTitle(EP1));
        podcast.onContextItemSelected(RadioScreenTest.contextItem(11, 1));
        deliverStarted();
        Host.runFor(300);
        assertTrue(audio.isPlaying());
        assertTrue(audio.isCachedPlaying());

        // Group 4 shares row 0, and group 6 then opens its track info with the episode's title and
        // description.
        podcast.onContextItemSelected(RadioScreenTest.contextItem(4, 0));
        Intent share = shadowOf(podcast).getNextStartedActivity();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Episode 2"));

        podcast.onContextItemSelected(RadioScreenTest.contextItem(6, 0));
        Host.await(() -> podcast.showingTrackInfo);
        assertEquals("Episode 2", podcast.trackInfoTitle);
        assertEquals("Second one", podcast.trackInfoDescription);
    }

    /**
     * Clicks the row, takes the intent the list screen started, and builds the episode activity
     * from that intent, as the system would.
     */
    Podcast1320_Episode openEpisode(int row) {
        shadowOf(podcast.getListView()).performItemClick(row);
        Intent open = shadowOf(podcast).getNextStartedActivity();
        Podcast1320_Episode episode = Robolectric.buildActivity(Podcast1320_Episode.class, open).setup().get();
        Host.idle();
        deliverStarted();
        return episode;
    }

    /** An item of the episode's options menu, as the screen keeps it. */
    static com.actionbarsherlock.view.MenuItem menuItem(Podcast1320_Episode episode, String field) {
        try {
            // Reads a private menu item field by reflection. A wrong field name turns into an
            // AssertionError that fails the test.
            java.lang.reflect.Field f = Podcast1320_Episode.class.getDeclaredField(field);
            f.setAccessible(true);
            return (com.actionbarsherlock.view.MenuItem) f.get(episode);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void episodeScreenPlaysSeeksDownloadsAndKeepsPositions() {
        Podcast1320_Episode episode = openEpisode(0);
        assertEquals("Episode 2", text(episode, R.id.title_text));
        // The track text shows the 1-based position and the playlist size: row 0 of three items
        // gives "1 of 3".
        assertEquals("1 of 3", text(episode, R.id.track_text));
        assertEquals("Second one", text(episode, R.id.description_text));
        assertTrue(text(episode, R.id.date_text).length() > 0);
        // opened with the playlist but no track, the screen still comes up
        Intent noTrack = new Intent(Host.app(), Podcast1320_Episode.class).putExtra("PLAYLIST", podcast.playlist);
        Podcast1320_Episode none = Robolectric.buildActivity(Podcast1320_Episode.class, noTrack).setup().get();
        deliverStarted();
        // Without a track index, the screen has no current file and returns an empty string.
        assertEquals("", none.getCurrentFile());

        episode.findViewById(R.id.play).performClick();
        deliverStarted();
        Host.runFor(300);
        assertTrue(audio.isPlaying());
        assertEquals(android.view.View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
        Host.runFor(3000);
        // After 3000 ms of playback the bar reads at least 3000, so its progress is in
        // milliseconds, the same units as the service position.
        assertTrue(episode.seekBar.getProgress() >= 3000);
        episode.seekBar.setProgress(6000);
        // Builds a SeekBarListener by hand and ends a drag, which must seek the service to the
        // bar's 6000.
        new SeekBarListener(episode).onStopTrackingTouch(episode.seekBar);
        Host.runFor(100);
        assertTrue(audio.getPosition() >= 6000);
        // Here 16 is passed as the item id with group 0, and the service must end up paused.
        episode.onContextItemSelected(RadioScreenTest.contextItem(0, 16));
        deliverStarted();
        assertTrue(audio.isPaused());
        episode.onOptionsItemSelected(WebPageTest.item(R.id.rewind));
        Host.runFor(50);
        assertEquals(0, audio.getPosition());

        // with the DOWNLOAD play mode, play downloads the episode first and plays it when done
        android.preference.PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString(PodcastPreferences.PREFS_DEFAULT_PLAY_MODE, "DOWNLOAD").commit();
        Podcast1320_Episode second = openEpisode(1);
        AudioServiceTest.playable(cache.getTitle(EP1));
        second.findViewById(R.id.play).performClick();
        deliverStarted();
        Host.runFor(300);
        assertTrue(cache.isStateReady(EP1));
        assertTrue(audio.isCachedPlaying());
        assertEquals(29, ((android.widget.ProgressBar) second.findViewById(R.id.download_progress)).getMax());
        // Called directly to refresh menu visibility. For a finished download only the delete item
        // is shown, and both download items are hidden.
        second.updateDownloadMenuItems();
        assertTrue(menuItem(second, "deleteItem").isVisible());
        assertTrue(!menuItem(second, "downloadItem").isVisible() && !menuItem(second, "cancelDownloadItem").isVisible());

        second.onOptionsItemSelected(WebPageTest.item(R.id.preferences));
        assertEquals(PodcastPreferences.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // an episode without a description says so; its failed download shows the server's answer
        Podcast1320_Episode third = openEpisode(2);
        assertEquals(third.getString(R.string.no_description), text(third, R.id.description_text));
        third.findViewById(R.id.play).performClick();
        deliverStarted();
        Host.idle();
        assertEquals(third.getString(R.string.error_message, "HTTP 404"), text(third, R.id.status_text));

        // leaving saves the cache file; in a new process the saved position comes back once the cache has loaded
        cache.putInt(EP2, 4000);
        episode.onOptionsItemSelected(WebPageTest.item(R.id.stop));
        deliverStarted();
        org.robolectric.android.controller.ActivityController<Podcast1320_Episode> leaving =
                Robolectric.buildActivity(Podcast1320_Episode.class, episode.getIntent()).setup();
        deliverStarted();
        // Pausing and stopping the screen must make the cache service save to
        // Podcast1320_cache.dat.
        leaving.pause().stop();
        deliverStarted();
        assertEquals("Podcast1320_cache.dat", Host.last("AudioCache.broadcast.SAVED").getStringExtra(AudioCacheService.EXTRA_FILENAME));
        // A newly bound cache service stands for the new process. The reopened screen must show
        // 4000 once that cache has loaded.
        cache = Host.bindable(AudioCacheService.class, AudioCacheService.ACTION_START);
        Podcast1320_Episode back = Robolectric.buildActivity(Podcast1320_Episode.class, episode.getIntent()).setup().get();
        deliverStarted();
        assertEquals(4000, back.seekBar.getProgress());
    }
}
