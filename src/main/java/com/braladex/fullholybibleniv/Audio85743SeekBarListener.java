package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

/**
 * Seeks the player only on user drags, never on programmatic progress updates.
 */
final class Audio85743SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio85743 audio;

    Audio85743SeekBarListener(Audio85743 activity) {
        audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser && audio.audioService != null){
            // The elapsed time updates even when another playlist plays, so the label follows the
            // thumb.
            if(audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            /* Update the elapsed time */
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar){}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
