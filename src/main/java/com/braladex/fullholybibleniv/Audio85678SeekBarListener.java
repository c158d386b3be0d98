/*
 * Turns the user's drags on the Audio85678 seek bar into seeks: the progress goes to the audio
 * service only while this screen's list is the active one, and the time label updates whenever the
 * service is bound.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

/**
 * Listens for SeekBar changes.
 * 
 */
final class Audio85678SeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final Audio85678 audio;

  Audio85678SeekBarListener(final Audio85678 audio) {
    this.audio = audio;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser ) {
      if (this.audio.audioService != null) {
        if (this.audio.isActivePlaylist()) {
          this.audio.audioService.seekTo(progress);
        }
        this.audio.setCurrentTime(TimeFormatter.format(progress));
      }
    }
  }

  public final void onStartTrackingTouch(SeekBar seekBar) {

  }

  public final void onStopTrackingTouch(SeekBar seekBar) {
  }

}
