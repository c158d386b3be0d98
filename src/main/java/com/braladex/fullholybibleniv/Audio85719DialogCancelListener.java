/*
 * When the dialog it is attached to is cancelled, resets the player's showingTrackInfo flag to
 * false.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85719DialogCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio85719 player;

	Audio85719DialogCancelListener(Audio85719 player) {
		this.player = player;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		player.showingTrackInfo = false;
	}
}
