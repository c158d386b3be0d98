/*
 * Closes Audio85725's dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
    final Audio85725 player;
    
    TrackInfoErrorRunnable3(final Audio85725 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
