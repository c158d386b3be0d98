/*
 * Turns user drags of the seek bar into seeks on the bound audio service and updates the shown
 * time.
 */
package com.braladex.fullholybibleniv;

final class AudioSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio85736 audio;

    AudioSeekBarListener(Audio85736 audio) {
        this.audio = audio;
    }

    public final void onStartTrackingTouch(android.widget.SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(android.widget.SeekBar seekBar) {
    }

    public final void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from code pass fromUser as false and are ignored. The label follows
        // the drag even when another playlist is playing, but the seek is sent only for this one.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(Audio85736.formatTime(progress));
        }
    }
}
