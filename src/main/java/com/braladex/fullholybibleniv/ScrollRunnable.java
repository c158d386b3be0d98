/*
 * Scrolls the given ScrollView to the player's saved track-info vertical offset, keeping x at
 * zero.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	
	final Audio85721 player;
	final ScrollView scrollView;
	
	ScrollRunnable(Audio85721 player, ScrollView view) {
		this.player = player;
		this.scrollView = view;
	}
	
	 public final void run() {
	     scrollView.scrollTo(0, player.trackInfoScrollY); 
	 } 
}
