package com.braladex.fullholybibleniv;

// Updates the seek bar and elapsed time, rescheduling itself every second while playing.
final class ProgressRunnable5 implements Runnable {
   final Audio85737 activity;

   ProgressRunnable5(Audio85737 activity) {
      this.activity = activity;
   }

   /**
    * Does nothing without the audio service; with no seek bar it does not reschedule.
    */
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int time = this.activity.audioService.getCurrentPosition();
            // A position of -1 shows "0:00" instead of a formatted time, while -1 is still passed
            // to setProgress.
            if(time != -1) {
               this.activity.seekBar.setProgress(time);
               this.activity.setCurrentTime(TimeFormatter.format(time));
            } else {
               this.activity.seekBar.setProgress(time);
               this.activity.setCurrentTime("0:00");
            }

            // Rescheduling stops once playback stops, so a new post is needed to resume the
            // updates.
            if(this.activity.audioService.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
            }
         }
      }

   }
}
