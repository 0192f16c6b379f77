/*
 * Updates the playback position display once, then reposts itself every second while the service
 * reports playing, so the loop stops by itself after playback ends. It posts through the seek bar
 * when there is one, otherwise through currentTimeView.
 */
package com.mivorio.dev117207.app163584;

final class ProgressUpdater implements Runnable {
   final Radio5604 activity;

   ProgressUpdater(Radio5604 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if (this.activity.audioService != null) {
         if (this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 shows 0:00, and the seek bar still receives -1, which ProgressBar
            // clamps to 0.
            if (position != -1) {
               this.activity.seekBar.setProgress(position);
               Radio5604.showCurrentTime(this.activity, Radio5604.formatPosition(position));
            } else {
               this.activity.seekBar.setProgress(position);
               Radio5604.showCurrentTime(this.activity, "0:00");
            }

            if (this.activity.audioService.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
            }
         } else {
            // Without a seek bar, only the time text changes.
            int position = this.activity.audioService.getPosition();
            if (position != -1) {
               Radio5604.showCurrentTime(this.activity, Radio5604.formatPosition(position));
            } else {
               Radio5604.showCurrentTime(this.activity, "0:00");
            }

            if (this.activity.audioService.isPlaying()) {
               this.activity.currentTimeView.postDelayed(this.activity.progressUpdater, 1000L);
            }
         }
      }
   }
}
