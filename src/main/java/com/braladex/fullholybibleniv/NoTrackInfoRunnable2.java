/*
 * Failure path of a track info request. It touches a dialog and shows a toast, so it must run on
 * the main thread.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
final class NoTrackInfoRunnable2 implements Runnable {
    final Audio85726 player;
    
    NoTrackInfoRunnable2(final Audio85726 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // removeDialog also drops the managed instance, so dialog 3 is built anew on its next
        // showDialog.
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
