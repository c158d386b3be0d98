package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Each run flips the time label's visibility, so posting it over and over makes it blink; a null
 * view leaves the state alone.
 */
final class CursorBlinkTask implements Runnable {
	final Audio85730 el;
	CursorBlinkTask(Audio85730 enclosingLocal) {this.el = enclosingLocal;}
	@Override public final void run() {
		if (el.mCurrentTime != null) {
			if (el.blinkOn) {
				el.mCurrentTime.setVisibility(View.VISIBLE);
			} else {
				el.mCurrentTime.setVisibility(View.INVISIBLE);
			}
			el.blinkOn = !el.blinkOn;
		}
	}
}
