/*
 * Scrolls the given ScrollView to the player's saved trackInfoScrollY offset, with the horizontal
 * position kept at 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class Audio85719ScrollRunnable implements Runnable {
	
	final Audio85719 player;
	final ScrollView scrollView;
	
	Audio85719ScrollRunnable(Audio85719 player, ScrollView view) {
		this.player = player;
		this.scrollView = view;
	}
	
	 public final void run() {
	     scrollView.scrollTo(0, player.trackInfoScrollY); 
	 } 
}
