/*
 * Seeks the audio service only on user drags, and only while the current playlist is playing; the
 * time label follows the drag either way.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
   final Audio85737 activity;

   SeekBarListener5(Audio85737 activity) {
      this.activity = activity;
   }

   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Progress set from code, such as by the progress runnable, has fromUser false, so it never
      // seeks the player.
      if(fromUser && this.activity.audioService != null) {
         if(this.activity.isPlayingCurrentPlaylist()) {
            this.activity.audioService.seekTo(progress);
         }

         this.activity.setCurrentTime(TimeFormatter.format(progress)
);
      }

   }

   public final void onStartTrackingTouch(SeekBar seekBar) {}

   public final void onStopTrackingTouch(SeekBar seekBar) {}
}
