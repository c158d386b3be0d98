/*
 * Copies the audio service's position into the seek bar and elapsed-time text, and reposts
 * positionUpdater every 1000 ms while playing, so the updates stop once playback stops.
 */
package com.braladex.fullholybibleniv;

final class ProgressRunnableCopy implements Runnable {
   final Audio85738 activity;

   ProgressRunnableCopy(Audio85738 activity) {
      this.activity = activity;
   }

   /**
    * Does nothing without the audio service; with no seek bar it does not reschedule.
    */
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int time = this.activity.audioService.getCurrentPosition();
            // A position of -1 is still passed to the seek bar, but the text shows 0:00 instead of
            // a formatted time.
            if(time != -1) {
               this.activity.seekBar.setProgress(time);
               this.activity.setCurrentTime(TimeFormatter.format(time));
            } else {
               this.activity.seekBar.setProgress(time);
               this.activity.setCurrentTime("0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
            }
         }

      }

   }
}
