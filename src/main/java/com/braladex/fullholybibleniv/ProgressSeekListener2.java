/*
 * Handles user drags on the progress bar. The player seeks only while the playlist is playing, but
 * the elapsed time label follows the drag either way.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

/**
 * Seeks the player when the user drags the progress bar and updates the
 * elapsed time label.
 */
final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio85739 activity;

    ProgressSeekListener2(Audio85739 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, such as the once-per-second update, reports fromUser as false,
        // so it never triggers a seek.
        if (!fromUser || activity.audioService == null) {
            return;
        }
        if (activity.isPlayingPlaylist()) {
            activity.audioService.seekTo(progress);
        }
        String label = Audio85739.formatTime(progress);
        activity.setCurrentTime(label);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
