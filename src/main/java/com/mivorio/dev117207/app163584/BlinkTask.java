package com.mivorio.dev117207.app163584;

import android.view.View;

final class BlinkTask implements Runnable {
   final Radio5604 activity;

   BlinkTask(Radio5604 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      boolean nextVisible = false;
      // Does nothing when currentTimeView is null. INVISIBLE hides the view while keeping its
      // layout space.
      if (this.activity.currentTimeView != null) {
         if (this.activity.blinkState) {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         // Flip the state so the next run shows the opposite visibility
         if (!this.activity.blinkState) {
            nextVisible = true;
         }

         this.activity.blinkState = nextVisible;
      }
   }
}
