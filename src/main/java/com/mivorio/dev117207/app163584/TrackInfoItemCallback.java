/*
 * Fills the Podcast1320 track-info fields from a stream's parsed status page and shows dialog 2.
 * The title is the item title, plus the song title when there is one. A status block lists
 * listener counts and bitrate, and the item URI serves as the description.
 */
package com.mivorio.dev117207.app163584;

/** Fills the podcast list's track-info dialog from a stream's status page and shows it. */
final class TrackInfoItemCallback implements StreamMetadataListener {
    private final Podcast1320 podcast;
    private final AudioItem item;

    TrackInfoItemCallback(Podcast1320 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        podcast.removeDialog(3);
        podcast.pendingTask = null;
        podcast.pendingTrackInfoItem = null;
        // Joins the title and status lines with the platform line separator; two separators leave
        // a blank line before the song title.
        String nl = System.getProperty("line.separator");
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoShoutcast = "";
        // Null or the shared empty metadata leaves the status text blank and the title alone.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            if (metadata.getSongTitle().length() > 0) {
                podcast.trackInfoTitle += nl + nl + metadata.getSongTitle();
            }
            // Any nonzero STREAMSTATUS counts as online here, so both 1 and 2 show the online
            // text.
            podcast.trackInfoShoutcast = podcast.getString(metadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + nl + podcast.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + nl + podcast.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                    + nl + podcast.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                    + nl + podcast.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        podcast.trackInfoAlbum = podcast.trackInfoArtist = podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getUri();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
