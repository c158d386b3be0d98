package com.braladex.fullholybibleniv;

import android.view.View;

final class VisibilityToggleRunnable implements Runnable {
	final Audio85704 audio;

	VisibilityToggleRunnable(Audio85704 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.currentTimeView != null) {
			// Each run flips blinkOn, so posting it repeatedly makes the time label blink.
			if (audio.blinkOn) audio.currentTimeView.setVisibility(View.VISIBLE);
			else audio.currentTimeView.setVisibility(View.INVISIBLE);
			audio.blinkOn = !audio.blinkOn;
		}
	}
}
