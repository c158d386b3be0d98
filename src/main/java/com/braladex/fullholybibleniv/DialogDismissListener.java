/*
 * Clears the player's showingTrackInfo flag when any dialog button is clicked, since which is
 * ignored.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
	final Audio85721 player;

	DialogDismissListener(Audio85721 player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		player.showingTrackInfo = false;
	}
}
