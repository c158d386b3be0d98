/*
 * Turns user drags on the seek bar into seeks on the audio service and into updates of the
 * current-time label.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class Audio85744SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio85744 player;

    Audio85744SeekBarListener(Audio85744 player) {
        super();
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, as by the progress updater, arrives with fromUser false, so it
        // never seeks back.
        if((fromUser) && (this.player.audioService != null)) {
            // The service seeks only when this player's playlist is the one playing, but the label
            // follows the drag either way.
            if(this.player.isPlayingPlaylist()) {
                this.player.audioService.seekTo(progress);
            }

            this.player.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
