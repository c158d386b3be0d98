/*
 * Handles user drags on the Audio85740 seek bar. The service seeks to the new progress only while
 * the screen's playlist is playing, but the time label follows the drag either way. Calls where
 * fromUser is false, such as those from ProgressUpdateRunnable6, are ignored.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio85740 audio;

    SeekBarProgressListener(Audio85740 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));

        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
