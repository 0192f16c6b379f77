package com.mivorio.dev117207.app163584;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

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
        assertTrue(off.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(0, off.getCurrentIndex());
        off.setCurrentIndex(2);
        assertFalse(off.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(2, off.getCurrentIndex());
        assertTrue(off.moveToNext(AdvanceMode.MANUAL));
        assertEquals(0, off.getCurrentIndex());
        assertTrue(off.moveToPrevious());
        assertEquals(2, off.getCurrentIndex());

        Playlist one = list(3, PlayOrder.SEQUENTIAL, RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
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
        for (int i = 0; i < 20; i++) {
            int before = shuffle.getCurrentIndex();
            assertTrue(shuffle.moveToNext(AdvanceMode.AUTOMATIC));
            assertNotEquals(before, shuffle.getCurrentIndex());
            assertTrue(shuffle.isValidIndex(shuffle.getCurrentIndex()));
        }
        assertFalse(list(0, PlayOrder.SEQUENTIAL, RepeatMode.ALL_TRACKS).moveToNext(AdvanceMode.MANUAL));
    }

    @Test
    public void lookupsCurrentIndexAndParcelRoundTrip() {
        Playlist p = list(3, PlayOrder.SHUFFLE, RepeatMode.ALL_TRACKS);
        assertNull(p.getItem(3));
        assertNull(p.getCurrentItem());
        assertEquals("", p.getItemUri(-1));
        assertFalse(p.isCurrentIndex(-1));
        p.setCurrentIndex(7);
        assertEquals(-1, p.getCurrentIndex());
        p.setCurrentIndex(1);
        assertTrue(p.isCurrentIndex(1));
        assertEquals(2, p.indexOfUri("http://radio.developer.example/2.mp3"));
        assertEquals(-1, p.indexOfUri("http://radio.developer.example/9.mp3"));
        AudioItem copy = new AudioItemBuilder(p.getItem(2)).build();
        assertEquals(2, p.indexOf(copy));
        assertTrue(AudioItem.sameItem(null, null));
        assertFalse(AudioItem.sameItem(copy, null));
        assertEquals("Radio5604", p.getFolder());
        p.setPlaybackState(PlaybackState.Playing);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(p, 0);
        parcel.setDataPosition(0);
        Playlist back = parcel.readParcelable(Playlist.class.getClassLoader());
        assertTrue(back.isSamePlaylist(p));
        assertEquals(p.items, back.items);
        assertEquals(1, back.getCurrentIndex());
        assertEquals(PlayOrder.SHUFFLE, back.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, back.getRepeatMode());
        assertEquals(PlaybackState.Playing, back.getPlaybackState());
        assertEquals(AudioSourceType.STREAM, back.getItem(0).getSourceType());
    }

    @Test
    public void trackTypesAndExpandability() {
        assertEquals(AudioSourceType.FEED, AudioSourceType.fromCode("RSS", ""));
        assertEquals(AudioSourceType.URI, AudioSourceType.fromCode("", "https://a/b.mp3"));
        assertEquals(AudioSourceType.FILE, AudioSourceType.fromCode("?", "/sdcard/a.mp3"));
        assertEquals(AudioSourceType.ASSET, AudioSourceType.fromCode(null, "a.mp3"));
        assertTrue(Playlist.isExpandable(RuntimeEnvironment.getApplication(), R.array.Podcast1320_track_types,
                R.array.Podcast1320_track_files));
        assertFalse(Playlist.isExpandable(RuntimeEnvironment.getApplication(), R.array.Radio5604_track_types,
                R.array.Radio5604_track_files));
        assertFalse(Playlist.isExpandable(RuntimeEnvironment.getApplication(), 0, 0));
        assertEquals(0, PlaylistBuilder.parseDuration("abc"));
    }

    @Test
    public void podcastPreferencesShowAndStoreThePlayMode() {
        PodcastPreferences activity = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference pref = (ListPreference) activity.findPreference(PodcastPreferences.PREFS_DEFAULT_PLAY_MODE);
        assertEquals("Stream", pref.getSummary().toString());
        assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(activity));
        pref.setValue("DOWNLOAD");
        assertEquals("Download, then play", pref.getSummary().toString());
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(activity));
    }
}
