/*
 * Toggles the Audio85734 screen's current-time view between visible and invisible on each run,
 * flipping blinkOn, and does nothing while that view is null.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkRunnable8 implements Runnable {
	final Audio85734 audio;
	
	BlinkRunnable8(Audio85734 audio) {
		this.audio = audio;
	}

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
