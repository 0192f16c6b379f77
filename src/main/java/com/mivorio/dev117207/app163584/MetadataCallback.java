/*
 * Fills the activity's track-info fields from stream metadata for one AudioItem and then opens the
 * track-info dialog. It first dismisses dialog 3 and clears the pending lookup task and state, so
 * it ends the lookup whether or not metadata arrived.
 */
package com.mivorio.dev117207.app163584;

final class MetadataCallback implements StreamMetadataListener {
   final AudioItem item;
   final Radio5604 activity;

   MetadataCallback(Radio5604 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onMetadata(StreamMetadata metadata) {
      this.activity.removeDialog(3);
      Radio5604.clearTrackInfoTask(this.activity);
      Radio5604.clearTrackLookup(this.activity);
      String serverStatus;
      // Null and the shared empty instance both fall back to the item title with no server
      // details.
      if (metadata != null && metadata != StreamMetadata.empty()) {
         String nl = System.getProperty("line.separator");
         // A non-empty song title follows the item title, separated by a blank line.
         if (metadata.getSongTitle().length() > 0) {
            this.activity.trackInfoTitle = this.item.getTitle() + nl + nl + metadata.getSongTitle();
         } else {
            this.activity.trackInfoTitle = this.item.getTitle();
         }

         // Any non-zero status counts as online.
         if (metadata.getStatus() != 0) {
            serverStatus = this.activity.getString(R.string.metadata_status_online);
         } else {
            serverStatus = this.activity.getString(R.string.metadata_status_offline);
         }

         serverStatus = serverStatus + nl + this.activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + nl + this.activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + nl + this.activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + nl + this.activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
         this.activity.trackInfoShoutcast = serverStatus;
      } else {
         this.activity.trackInfoTitle = this.item.getTitle();
         this.activity.trackInfoShoutcast = "";
      }

      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoYear = "";
      // The stream URI fills the description slot, and album, artist and year are always cleared
      // on this path.
      this.activity.trackInfoDescription = this.item.getUri();
      Radio5604.resetTrackInfoScroll(this.activity);
      this.activity.showingTrackInfo = true;
      Radio5604.clearPendingItem(this.activity);
      this.activity.showDialog(2);
   }
}
