/*
 * Removes dialog 3, then shows the unable_to_get_track_info string in a long toast over the
 * player.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class Audio85719TrackInfoErrorRunnable implements Runnable {

	final Audio85719 player;
	
	Audio85719TrackInfoErrorRunnable(Audio85719 player) {
		this.player = player;
	}

	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
