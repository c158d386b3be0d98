/*
 * Reports a failed track-info load on the Audio85744 player, which also serves as the Toast's
 * Context.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

/**
 * Used when the track info cannot be loaded. It closes the loading dialog and shows a long toast
 * (duration 1).
 */
final class Audio85744NoTrackRunnable implements java.lang.Runnable {

    final Audio85744 player;

    Audio85744NoTrackRunnable(Audio85744 player) {
        super();
        this.player = player;
    }

    @Override
    public final void run() {
        // The dialog is dismissed before the toast so the message is not hidden behind it.
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
