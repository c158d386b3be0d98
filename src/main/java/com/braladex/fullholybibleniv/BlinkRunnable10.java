package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Toggles blinkView between visible and invisible; each run flips the state for the next run.
 */
final class BlinkRunnable10 implements Runnable {
   final Audio85737 activity;

   BlinkRunnable10(Audio85737 activity) {
      this.activity = activity;
   }

   public final void run() {
      // Does nothing when there is no currentTimeView, and blinkOn then stays as it is.
      if(this.activity.currentTimeView != null) {
         if(this.activity.blinkOn) {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         this.activity.blinkOn = !this.activity.blinkOn;
      }

   }
}
