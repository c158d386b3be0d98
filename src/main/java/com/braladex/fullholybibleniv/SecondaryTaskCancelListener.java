/*
 * When the dialog is cancelled, this stops Audio85689's running track info task, clears it and
 * pendingItem, and removes dialog 3; if no task is set, nothing happens.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class SecondaryTaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio85689 audio;

	SecondaryTaskCancelListener(Audio85689 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.trackInfoTask = null;
			audio.pendingItem = null;
			audio.removeDialog(3);
		}
	}
}
