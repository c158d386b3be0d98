/*
 * Toggles Audio85689's current time view between visible and invisible on each run, then flips
 * blinkOn; when the view is null, blinkOn stays unchanged.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class SecondaryBlinkRunnable implements Runnable {
	final Audio85689 audio;

	SecondaryBlinkRunnable(Audio85689 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.currentTimeView != null) {
			if (audio.blinkOn) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			audio.blinkOn = !audio.blinkOn;
		}
	}
}
