/*
 * Applies user drags on the Audio85688 seek bar and ignores changes made by code. The service
 * seeks only when the owner's playlist is the one playing, but the time label follows the drag
 * either way.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SeekBarListener10 implements SeekBar.OnSeekBarChangeListener {
    final Audio85688 owner;
    
    SeekBarListener10(final Audio85688 owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser && this.owner.audioService != null) {
            if (this.owner.isPlayingCurrentPlaylist()) {
                this.owner.audioService.seekTo(progress);
            }
            this.owner.setCurrentTime(TimeFormatter.format(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
