/*
 * Exercises the Radio5604 screen against a LocalServer that serves a PLS and an M3U station list,
 * the two live paths they point to, and a status page at /7.html. Only the audio service is kept
 * and handed to deliverStarted; the cache service is bound but not held. The controller is kept so
 * one test can recreate the activity. contextItem and dialogText are shared helpers that
 * PodcastScreenTest also uses.
 */
package com.mivorio.dev117207.app163584;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioScreenTest {
    static final String HOST = AudioServiceTest.HOST;
    LocalServer server;
    AudioService audio;
    Radio5604 radio;
    ActivityController<Radio5604> controller;

    /** A context menu item as the list's menu makes it: the group is the action, the id the row. */
    static android.view.MenuItem contextItem(int action, int position) {
        return new RoboMenu(Host.app()).add(action, position, 0, "item");
    }

    static String dialogText(android.app.Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    void deliverStarted() {
        Host.deliverStarted(audio, null);
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // The PLS entry File1 points at /live1 and the M3U's only line at /live2. Both targets are
        // marked playable below.
        server.serve("/station1.pls", "audio/x-scpls", ("File1=" + HOST + "/live1\n").getBytes());
        server.serve("/station2.m3u", "audio/x-mpegurl", (HOST + "/live2\n").getBytes());
        server.serve("/live1", "audio/mpeg", new byte[10]);
        server.serve("/live2", "audio/mpeg", new byte[10]);
        // A comma-separated status page. The track info test expects fields 1, 5, 6 and 7 to show
        // as listeners 7, unique 5, bitrate 128 and the song "Song B".
        server.serve("/7.html", "text/html", "<html><body>7,1,9,50,5,128,Song B</body></html>".getBytes());
        AudioServiceTest.playable(HOST + "/live1", HOST + "/live2");
        Host.bindable(AudioCacheService.class, AudioCacheService.ACTION_START);
        audio = Host.bindable(AudioService.class, AudioService.ACTION_START);
        // The controller is kept so that recreate can simulate a rotation later.
        controller = Robolectric.buildActivity(Radio5604.class).setup();
        radio = controller.get();
        Host.idle();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void opensWithStationsAndRefreshExpandsAgain() {
        ListView list = radio.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Station One", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertTrue(radio.bound);

        radio.onOptionsItemSelected(WebPageTest.item(R.id.refresh));
        deliverStarted();
        assertTrue(Host.actions().contains("PLAYLIST_EXPANDED"));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void playStartsTheFirstStationAndTheControlsDriveTheService() {
        ListView list = radio.getListView();
        radio.onClick(radio.findViewById(R.id.play));
        deliverStarted();
        // Play with no row chosen starts station 0, hides the play button and shows pause.
        Host.await(() -> audio.isPlaying());
        assertEquals(0, audio.getTrackIndex());
        assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
        // The status text must become the song from the status page.
        Host.await(() -> "Song B".equals(radio.statusText));
        Host.runFor(3000);
        // Passes the actual text as the failure message, so a failed check shows what the time
        // view held.
        assertTrue(radio.currentTimeView.getText().toString(), !radio.currentTimeView.getText().toString().equals("0:00"));

        radio.onClick(radio.findViewById(R.id.pause));
        deliverStarted();
        assertTrue(audio.isPaused());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());

        radio.onClick(radio.findViewById(R.id.next));
        deliverStarted();
        Host.await(() -> audio.isPlaying() && audio.getTrackIndex() == 1);
        radio.onClick(radio.findViewById(R.id.prev));
        deliverStarted();
        Host.await(() -> audio.isPlaying() && audio.getTrackIndex() == 0);

        radio.onClick(radio.findViewById(R.id.stop));
        deliverStarted();
        assertEquals(PlaybackState.Stopped, audio.getPlaybackState());

        // a station that does not answer shows the error text
        server.bodies.remove("/live2");
        // Replaces the status page with text that has none of the expected fields.
        server.serve("/7.html", "text/html", "nothing".getBytes());
        shadowOf(list).performItemClick(1);
        deliverStarted();
        // With /live2 gone, choosing row 1 ends with the error text in the status line.
        Host.await(() -> radio.getString(R.string.error_accessing_audio_file).equals(radio.statusText));
    }

    @Test
    public void trackInfoShowsTheStatusPageOrTheTags() throws Exception {
        radio.onContextItemSelected(contextItem(6, 0));
        // A progress dialog is shown first, while the track info is fetched in the background.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        Host.await(() -> radio.showingTrackInfo);
        android.app.Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(info, R.id.title_text).startsWith("Station One"));
        assertTrue(dialogText(info, R.id.title_text).endsWith("Song B"));
        String status = dialogText(info, R.id.shoutcast_text);
        assertTrue(status, status.contains("Listeners: 7 (5 unique)") && status.contains("Bitrate: 128 kbit/s"));
        // The description field shows the station's playlist URL.
        assertEquals(HOST + "/station1.pls", dialogText(info, R.id.description_text));

        // rotation keeps the dialog's text
        controller.recreate();
        radio = controller.get();
        assertTrue(radio.showingTrackInfo);
        // After the activity is recreated, the stored status text must match the one shown before.
        assertEquals(status, radio.trackInfoShoutcast);

        // A local file with tags set through ShadowMediaMetadataRetriever. For a file item the
        // info comes from these tags instead of a status page.
        java.io.File file = new java.io.File(Host.app().getFilesDir(), "song.mp3");
        java.nio.file.Files.write(file.toPath(), new byte[10]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()), android.media.MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged song");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()), android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer");
        radio.playlist = AudioServiceTest.playlist("file", file.getPath());
        radio.onContextItemSelected(contextItem(6, 0));
        Host.await(() -> "Tagged song".equals(radio.trackInfoTitle));
        assertEquals("Singer", radio.trackInfoArtist);

        // an asset's track info asked for before the playlist has loaded reports the missing file
        radio.playlist = null;
        radio.pendingItem = AudioServiceTest.playlist("", "song.mp3").getItem(0);
        // Dialog 3 is opened directly, with a pending item but no playlist. The expected result is
        // a toast with the error text.
        radio.showDialog(3);
        Host.idle();
        assertEquals(radio.getString(R.string.error_accessing_audio_file), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareShuffleAndRepeat() {
        // Group 4 shares row 1, and the text names that station. The share menu item shares the
        // "listening to" text instead.
        radio.onContextItemSelected(contextItem(4, 1));
        Intent share = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Station Two"));
        radio.onOptionsItemSelected(WebPageTest.item(R.id.share));
        assertTrue(shadowOf(radio).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .startsWith(radio.getString(R.string.listening_to, "")));

        // Play order and repeat mode are stored in the AudioActivity preferences under
        // PLAYLIST_MODE and REPEAT_MODE.
        android.content.SharedPreferences prefs = radio.getSharedPreferences("com.mivorio.dev117207.app163584.AudioActivity", 0);
        radio.onOptionsItemSelected(WebPageTest.item(R.id.shuffle_mode_on));
        assertEquals(PlayOrder.SHUFFLE, radio.playlist.getPlayOrder());
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", ""));
        // The shuffle box toggles the order back to sequential.
        radio.onClick(radio.findViewById(R.id.indicator_shuffle_box));
        assertEquals(PlayOrder.SEQUENTIAL, radio.playlist.getPlayOrder());
        radio.onClick(radio.findViewById(R.id.indicator_repeat_box));
        // Two clicks on the repeat box are expected to end at ALL_TRACKS, and that mode is stored
        // in the preferences.
        radio.onClick(radio.findViewById(R.id.indicator_repeat_box));
        assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", ""));
        radio.onOptionsItemSelected(WebPageTest.item(R.id.repeat_mode_off));
        assertEquals(RepeatMode.OFF, radio.playlist.getRepeatMode());
    }
}
