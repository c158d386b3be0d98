/*
 * Reacts only to seek-bar changes made by the user while a playback service exists. It seeks only
 * if isPlayingPlaylist holds, but always shows the dragged position as the current time. Touch
 * start and stop are ignored.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SeekBarListener11
implements SeekBar.OnSeekBarChangeListener {
    final Audio85697 audio;
    SeekBarListener11(Audio85697 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(Audio85697.formatPosition(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
