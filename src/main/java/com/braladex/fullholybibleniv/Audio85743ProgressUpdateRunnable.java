/*
 * Copies the player's current position into the seek bar and the elapsed-time label. While
 * playback continues, it posts audio.seekUpdater on the seek bar to run again after 1000 ms, which
 * gives a once-a-second refresh.
 */
package com.braladex.fullholybibleniv;

final class Audio85743ProgressUpdateRunnable implements Runnable {
    final Audio85743 audio;

    Audio85743ProgressUpdateRunnable(Audio85743 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        if(audio.audioService != null) {
            if(audio.seekBar != null){
                int currentPosition = audio.audioService.getCurrentPosition();
                // A position of -1 still goes to the seek bar, but the label shows "0:00" instead
                // of a formatted time.
                if(currentPosition != -1) {
                    audio.seekBar.setProgress(currentPosition);
                    audio.setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    audio.seekBar.setProgress(currentPosition);
                    audio.setCurrentTime("0:00");
                }
                // Once playback is not running, nothing is posted, so the refresh stops after this
                // pass.
                if(audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
                }
            }
        }
    }
}
