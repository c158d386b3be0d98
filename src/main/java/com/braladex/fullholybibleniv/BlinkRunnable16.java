/*
 * Each run sets the current-time view of Audio85692 visible when blinkOn is true and invisible
 * otherwise, then flips blinkOn; a missing view skips both steps.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkRunnable16 implements Runnable {

	private final Audio85692 audio;
	
	BlinkRunnable16(Audio85692 audio) {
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
