/*
 * Resets the player's showingTrackInfo flag to false on any dialog button click, whichever button
 * it was.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85722DialogDismissListener implements DialogInterface.OnClickListener {
	final Audio85722 player;

	Audio85722DialogDismissListener(Audio85722 player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		player.showingTrackInfo = false;
	}
}
