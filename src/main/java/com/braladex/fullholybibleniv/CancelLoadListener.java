/*
 * When the loading dialog is cancelled, cancels a pending track-info task, forgets the pending
 * item and removes dialog 3. With no task, it does nothing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
	final Audio85734 audio;
	
	CancelLoadListener(Audio85734 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.trackInfoTask = null;
			audio.pendingAudioItem = null;
			audio.removeDialog(3);
		} 
	}
}
