package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

/**
 * Seeks when the user drags the bar, and updates the label even if seeking is not allowed.
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final Audio85685 activity;
    ProgressSeekListener(final Audio85685 activity) { this.activity = activity; }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Programmatic progress changes are ignored so the update loop never triggers a seek.
        if (fromUser && activity.audioService != null) {
            if (activity.canSeek()) {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeText(Audio85685.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) { }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) { }
};
