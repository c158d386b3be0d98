/*
 * Turns user drags on the seek bar into seeks on the audio service and keeps the time label in
 * step; progress set by code is ignored.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class Audio85715SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio85715 activity;

    Audio85715SeekBarListener(Audio85715 audio85715) {
        this.activity = audio85715;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes set by code, such as the periodic progress updater's setProgress, have fromUser
        // false and are skipped; nothing happens before the service is bound.
        if (fromUser && this.activity.audioService != null) {
            // Seeking only happens while isPlayingPlaylist is true, but the label follows the
            // thumb either way.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(Audio85715.formatPosition(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
