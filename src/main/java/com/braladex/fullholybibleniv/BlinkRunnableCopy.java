package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Toggles currentTimeView between visible and invisible; blinkOn flips on each run.
 */
final class BlinkRunnableCopy implements Runnable {
   final Audio85738 activity;

   BlinkRunnableCopy(Audio85738 activity) {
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
