package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

// Cancels the pending track info task when its dialog is cancelled.
final class CancelTaskListener6 implements DialogInterface.OnCancelListener {
	final Audio85704 audio;

	CancelTaskListener6(Audio85704 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing when no task is pending, so a second cancel is harmless.
		if (audio.pendingTask != null) {
			// Passing true allows the running thread to be interrupted, not just skipped if not
			// yet started.
			audio.pendingTask.cancel(true);
			audio.pendingTask = null;
			audio.pendingItem = null;
			audio.removeDialog(3);
		}
	}
}
