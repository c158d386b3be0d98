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
      // Does nothing when there is no blinkView, and blinkVisible then stays as it is.
      if(this.activity.blinkView != null) {
         if(this.activity.blinkVisible) {
            this.activity.blinkView.setVisibility(View.VISIBLE);
         } else {
            this.activity.blinkView.setVisibility(View.INVISIBLE);
         }

         this.activity.blinkVisible = !this.activity.blinkVisible;
      }

   }
}
