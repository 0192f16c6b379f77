package com.mivorio.dev117207.app163584;

/** Fills the track-info dialog from a file's tags and shows it. */
final class TrackInfoCallback implements MetadataListener {
    private final Radio5604 radio;
    private final AudioItem item;

    TrackInfoCallback(Radio5604 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(AudioMetadata m) {
        radio.removeDialog(3);
        radio.finishMetadataRequest();
        boolean tagged = m != null && m != AudioMetadata.empty();
        radio.trackInfoTitle = tagged && m.getTitle().length() > 0 ? m.getTitle() : item.getTitle();
        radio.trackInfoArtist = tagged ? m.getArtist() : "";
        radio.trackInfoAlbum = tagged ? m.getAlbum() : "";
        radio.trackInfoYear = tagged ? m.getYear() : "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
