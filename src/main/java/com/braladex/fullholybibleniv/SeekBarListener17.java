/*
 * Reacts only to user drags while a service is bound: it seeks the service only when the playlist
 * is active, but updates the time label to the dragged position either way. Touch start and stop
 * are ignored.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SeekBarListener17
implements SeekBar.OnSeekBarChangeListener {
    final Audio85718 audio;

    SeekBarListener17(Audio85718 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            boolean playing = this.audio.isPlaylistActive();
            if (playing) {
                this.audio.audioService.seekTo(progress);
            }
            String time = TimeFormatter.format(progress);
            this.audio.setTimeCurrent(time);
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
