/*
 * Clears the player's showingTrackInfo flag when a dialog is cancelled, so track info is no longer
 * marked as shown.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
	
	final Audio85721 player;

	DialogCancelListener2(Audio85721 player) {
		this.player = player;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		player.showingTrackInfo = false;
	}
}
