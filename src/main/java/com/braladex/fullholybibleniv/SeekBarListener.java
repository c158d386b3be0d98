/*
 * Forwards user drags of the seek bar to the audio service and keeps the time label in step.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

/**
 * SeekBar change listener
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio85720 audio;

    SeekBarListener(final Audio85720 audioIn) {
        this.audio = audioIn;
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {}

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Progress set by code, such as the periodic progress update, has fromUser false and is
        // ignored. The service seeks only when it is playing this playlist, but the label follows
        // the drag either way.
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingThisPlaylist())
                this.audio.audioService.seekTo(progress);
            this.audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }
}
