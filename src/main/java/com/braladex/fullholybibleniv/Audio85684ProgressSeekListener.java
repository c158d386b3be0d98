/*
 * Seek bar listener that acts only on user drags while a service exists: it seeks the audio when a
 * playlist is playing and updates the current-time label either way.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class Audio85684ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final Audio85684 activity;
    Audio85684ProgressSeekListener(final Audio85684 activity) { this.activity = activity; }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Progress set in code, such as by the progress update task, reports fromUser false and
        // returns here, so those updates never turn into seeks.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) { }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) { }
};
