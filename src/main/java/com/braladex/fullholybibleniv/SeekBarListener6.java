/*
 * Turns user drags of the seek bar into seeks and updates the time label. Changes made by code and
 * the touch start and stop events are ignored.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {
    
    private final Audio85741 activity;
    
    SeekBarListener6(Audio85741 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // The label follows the drag even when the playlist is not the one playing, but the
            // service seeks only when it is.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));

        }
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
