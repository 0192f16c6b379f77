/*
 * Turns tags read from an audio file into the track-info dialog of either a Radio5604 or a
 * Podcast1320 screen. The constructor used decides which screen: the other reference stays null
 * and selects the branch. Missing tags fall back to the item's own title, with blank artist, album
 * and year.
 */
package com.mivorio.dev117207.app163584;

/** Fills the track-info dialog of the radio or the podcast list from a file's tags and shows it. */
final class TrackInfoCallback implements MetadataListener {
    private final Radio5604 radio;
    private final Podcast1320 podcast;
    private final AudioItem item;

    TrackInfoCallback(Radio5604 radio, AudioItem item) {
        this.radio = radio;
        this.podcast = null;
        this.item = item;
    }

    TrackInfoCallback(Podcast1320 podcast, AudioItem item) {
        this.radio = null;
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(AudioMetadata m) {
        // Null and the shared empty metadata both count as untagged; a tagged file with a blank
        // title still takes the item's title.
        boolean tagged = m != null && m != AudioMetadata.empty();
        String title = tagged && m.getTitle().length() > 0 ? m.getTitle() : item.getTitle();
        String artist = tagged ? m.getArtist() : "";
        String album = tagged ? m.getAlbum() : "";
        String year = tagged ? m.getYear() : "";
        if (radio != null) {
            // Dialog 3 is removed and the pending lookup state cleared before the fields are
            // filled, the scroll is reset and dialog 2 is shown.
            radio.removeDialog(3);
            Radio5604.clearPendingItem(radio);
            Radio5604.clearTrackInfoTask(radio);
            Radio5604.clearTrackLookup(radio);
            radio.trackInfoTitle = title;
            radio.trackInfoArtist = artist;
            radio.trackInfoAlbum = album;
            radio.trackInfoYear = year;
            radio.trackInfoShoutcast = "";
            radio.trackInfoDescription = item.getDescription();
            radio.trackInfoScrollY = 0;
            radio.showingTrackInfo = true;
            radio.showDialog(2);
        } else {
            // Same steps for the podcast screen, which clears its pending task and item fields
            // directly.
            podcast.removeDialog(3);
            podcast.pendingTask = null;
            podcast.pendingTrackInfoItem = null;
            podcast.trackInfoTitle = title;
            podcast.trackInfoArtist = artist;
            podcast.trackInfoAlbum = album;
            podcast.trackInfoYear = year;
            podcast.trackInfoShoutcast = "";
            podcast.trackInfoDescription = item.getDescription();
            podcast.trackInfoScrollY = 0;
            podcast.showingTrackInfo = true;
            podcast.showDialog(2);
        }
    }
}
