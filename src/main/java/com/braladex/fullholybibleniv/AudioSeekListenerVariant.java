/*
 * Reacts to user drags on a seek bar by asking the Audio85702 activity's audio service to seek to
 * the chosen position and by showing that position through setCurrentTimeText.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

/**
 * Listen to seek bar changes.
 */
final class AudioSeekListenerVariant implements SeekBar.OnSeekBarChangeListener {
    final Audio85702 activity;

    /**
     * Tell service to seek and show the new current time.
     */
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Changes made by code, not the user, are ignored, and nothing happens before a service is
        // bound.
        if (fromUser && (activity.audioService != null)) {
            // The service seeks only when isPlayingPlaylist is true, but the time label always
            // updates.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    public void onStartTrackingTouch(SeekBar seekbar) {

    }

    public void onStopTrackingTouch(SeekBar seekbar) {

    }

    AudioSeekListenerVariant(Audio85702 activity) {
        this.activity = activity;
    }
}
