/*
 * Acts only on changes made by the user while the audio service is bound. It seeks the service to
 * the new progress only if a playlist is playing, and updates the time text to match in either
 * case. Programmatic changes and the start and end of tracking do nothing.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SeekBarListener15 implements SeekBar.OnSeekBarChangeListener {

    SeekBarListener15(final Audio85706 activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    private final Audio85706 activity;
}
