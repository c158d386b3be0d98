/*
 * Resets the player's showingTrackInfo flag to false on any dialog button click, whichever button
 * it was.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85719DialogDismissListener implements DialogInterface.OnClickListener {
	final Audio85719 player;

	Audio85719DialogDismissListener(Audio85719 player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		player.showingTrackInfo = false;
	}
}
