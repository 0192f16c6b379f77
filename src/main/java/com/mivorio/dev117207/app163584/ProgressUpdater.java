package com.mivorio.dev117207.app163584;

final class ProgressUpdater implements Runnable {
   final Radio5604 activity;

   ProgressUpdater(Radio5604 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // Reposts itself every second only while playing, so a pause stops the updates. A position
      // of -1 is shown as "0:00", and the bar is also set to -1.
      if (this.activity.audioService != null) {
         if (this.activity.progressBar != null) {
            int position = this.activity.audioService.getPosition();
            if (position != -1) {
               this.activity.progressBar.setProgress(position);
               this.activity.setTimeText(Radio5604.formatTime(position));
            } else {
               this.activity.progressBar.setProgress(position);
               this.activity.setTimeText("0:00");
            }

            if (this.activity.audioService.isPlaying()) {
               this.activity.progressBar.postDelayed(this.activity.progressUpdater, 1000L);
            }
         } else {
            // With no progress bar, only the time text is updated and timeView carries the repost.
            Radio5604.isDebugEnabled();
            int position = this.activity.audioService.getPosition();
            if (position != -1) {
               this.activity.setTimeText(Radio5604.formatTime(position));
            } else {
               this.activity.setTimeText("0:00");
            }

            if (this.activity.audioService.isPlaying()) {
               this.activity.timeView.postDelayed(this.activity.progressUpdater, 1000L);
            }
         }
      }
   }
}
