/*
 * When the dialog it is attached to is cancelled, resets the player's showingTrackInfo flag to
 * false.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85722DialogCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio85722 player;

	Audio85722DialogCancelListener(Audio85722 player) {
		this.player = player;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		player.showingTrackInfo = false;
	}
}
