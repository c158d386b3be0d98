package com.braladex.fullholybibleniv;

import android.view.View;

final class AltVisibilityToggleRunnable implements Runnable {
	final Audio85705 audio;

	AltVisibilityToggleRunnable(Audio85705 a) {
		audio = a;
	}

	@Override
	public final void run() {
		if (audio.currentTimeView != null) {
			// Each run flips pendingDialog, so posting it repeatedly makes the time label blink.
			if (audio.pendingDialog) audio.currentTimeView.setVisibility(View.VISIBLE);
			else audio.currentTimeView.setVisibility(View.INVISIBLE);
			audio.pendingDialog = !audio.pendingDialog;
		}
	}
}
