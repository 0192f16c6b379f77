/*
 * Binds the activity to the playback service: it stores the service, marks it bound, refreshes
 * playback and restarts the blink for a paused playlist. It then reconciles playlists so the
 * activity and the service share one instance.
 */
package com.mivorio.dev117207.app163584;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
   final Radio5604 activity;

   PlaybackConnection(Radio5604 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.activity.audioService = (AudioService)((ServiceBinder)service).getService();
      this.activity.bound = true;
      this.activity.refreshPlayback();
      // Blinking restarts only when the playlist is playing but paused.
      if (this.activity.audioService != null && this.activity.isPlaylistPlaying() && this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
         Radio5604.startBlink(this.activity);
      }

      if (this.activity.playlist != null && this.activity.audioService != null) {
         Playlist currentPlaylist = this.activity.audioService.getPlaylist();
         // If the service already holds a non-empty playlist, the activity adopts the service's
         // instance when isSamePlaylist matches and repoints the list adapter to it. A different
         // non-empty playlist is left untouched. An empty or missing service playlist is replaced
         // by the activity's own.
         if (currentPlaylist != null && currentPlaylist.size() != 0) {
            if (this.activity.playlist.isSamePlaylist(currentPlaylist)) {
               this.activity.playlist = currentPlaylist;
               this.activity.audioService.setPlayerType(3);
               this.activity.audioService.setClientName(Radio5604.getLogTag());
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(currentPlaylist);
               }
            }
         } else {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.setPlayerType(3);
            this.activity.audioService.setClientName(Radio5604.getLogTag());
         }

      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName className) {
      // Only the flag is cleared; audioService keeps its last reference.
      this.activity.bound = false;
   }
}
