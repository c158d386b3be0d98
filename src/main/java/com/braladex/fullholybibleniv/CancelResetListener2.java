/*
 * Clears showingTrackInfo on the Audio85734 screen when its dialog is cancelled.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelResetListener2 implements DialogInterface.OnCancelListener {
	final Audio85734 audio;
	
	CancelResetListener2(Audio85734 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
