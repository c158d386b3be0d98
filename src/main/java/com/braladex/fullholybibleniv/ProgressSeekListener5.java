/*
 * Seek-bar listener for the audio screen, acting only on changes made by the user while the audio
 * service is bound.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class ProgressSeekListener5
implements SeekBar.OnSeekBarChangeListener {
    final Audio85686 audio;

    ProgressSeekListener5(Audio85686 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            // Moves playback only when the service is playing this screen's playlist; otherwise
            // just the time label follows the thumb.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            // The same progress value feeds both seekTo and the label.
            this.audio.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
