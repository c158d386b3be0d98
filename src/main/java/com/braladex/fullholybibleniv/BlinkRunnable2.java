/*
 * Toggles the current-time view between visible and invisible on each run, flipping the player's
 * shared blinkOn flag so repeated posts make the time blink.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
	
	final Audio85721 player;

	BlinkRunnable2(Audio85721 player) {
		this.player = player;
	}
	
	public final void run() {
		if (player.timeCurrentView != null) {
			if (player.blinkOn) {
				player.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				player.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			
			player.blinkOn = !player.blinkOn;
		}
	}
}
