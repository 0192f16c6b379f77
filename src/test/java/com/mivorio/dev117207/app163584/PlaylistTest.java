/*
 * Checks how Playlist moves between tracks for each play order, repeat mode and advance mode, and
 * checks the podcast preference screen's play-mode setting. The playlists come from a helper that
 * builds n stream tracks, so each navigation case starts from a known size and index.
 */
package com.mivorio.dev117207.app163584;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Numbered URLs and titles, no descriptions and a single "stream" track type. With n of 0
     * every array is empty, which gives the empty-playlist case at the end.
     */
    static Playlist list(int n, PlayOrder order, RepeatMode repeat) {
        String[] files = new String[n];
        String[] titles = new String[n];
        for (int i = 0; i < n; i++) {
            files[i] = "http://radio.developer.example/" + i + ".mp3";
            titles[i] = "Track " + i;
        }
        return new PlaylistBuilder("Radio5604/list", "x").setPlayOrder(order).setRepeatMode(repeat)
                .addTracks(files, titles, new String[0], new String[] {"stream"}).build();
    }

    @Test
    public void nextAndPreviousFollowOrderAndRepeatMode() {
        Playlist off = list(3, PlayOrder.SEQUENTIAL, RepeatMode.OFF);
        assertEquals(0, off.getCurrentIndex());
        assertTrue(off.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(1, off.getCurrentIndex());
        off.setCurrentIndex(2);
        // With repeat OFF, an automatic advance from the last index fails and stays at 2. A manual
        // advance wraps to 0, and moveToPrevious from 0 wraps back to 2.
        assertFalse(off.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(2, off.getCurrentIndex());
        assertTrue(off.moveToNext(AdvanceMode.MANUAL));
        assertEquals(0, off.getCurrentIndex());
        assertTrue(off.moveToPrevious());
        assertEquals(2, off.getCurrentIndex());

        Playlist one = list(3, PlayOrder.SEQUENTIAL, RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        // ONE_TRACK keeps index 1 on an automatic advance, but a manual next still moves on to 2.
        one.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(1, one.getCurrentIndex());
        one.moveToNext(AdvanceMode.MANUAL);
        assertEquals(2, one.getCurrentIndex());

        Playlist all = list(3, PlayOrder.SEQUENTIAL, RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(2);
        assertTrue(all.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(0, all.getCurrentIndex());

        Playlist shuffle = list(5, PlayOrder.SHUFFLE, RepeatMode.OFF);
        shuffle.setCurrentIndex(3);
        // Twenty shuffle steps starting from index 3 of 5. Every step must succeed, land on a
        // valid index and differ from the index before it.
        for (int i = 0; i < 20; i++) {
            int before = shuffle.getCurrentIndex();
            assertTrue(shuffle.moveToNext(AdvanceMode.AUTOMATIC));
            assertNotEquals(before, shuffle.getCurrentIndex());
            assertTrue(shuffle.isValidIndex(shuffle.getCurrentIndex()));
        }
        // An empty list cannot advance, even with ALL_TRACKS and a manual advance.
        assertFalse(list(0, PlayOrder.SEQUENTIAL, RepeatMode.ALL_TRACKS).moveToNext(AdvanceMode.MANUAL));
    }

    @Test
    public void podcastPreferencesShowAndStoreThePlayMode() {
        PodcastPreferences activity = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference pref = (ListPreference) activity.findPreference(PodcastPreferences.PREFS_DEFAULT_PLAY_MODE);
        // Before any value is set, the summary shows the stream choice and getPlayMode returns
        // STREAM. After setValue, both the summary and the stored mode follow the new value.
        assertEquals("Stream", pref.getSummary().toString());
        assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(activity));
        pref.setValue("DOWNLOAD");
        assertEquals("Download, then play", pref.getSummary().toString());
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(activity));
    }
}
