/*
 * Each run sets the current-time view of Audio85693 visible when blinkOn is true and invisible
 * otherwise, then flips blinkOn; a missing view skips both steps.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {

	private final Audio85693 audio;
	
	BlinkRunnableAlt(Audio85693 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		
		if (audio.currentTimeView == null) return;
		if (audio.blinkOn == true) {
			audio.currentTimeView.setVisibility(View.VISIBLE);
		} else {
			audio.currentTimeView.setVisibility(View.INVISIBLE);
		}
		
		audio.blinkOn = !audio.blinkOn;		
	}
}
