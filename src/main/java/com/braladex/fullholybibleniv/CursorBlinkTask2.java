package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Each run toggles the time label, so repeated posts make it blink; nothing changes while the view
 * is null.
 */
final class CursorBlinkTask2 implements Runnable {
	final Audio85732 el;
	CursorBlinkTask2(Audio85732 enclosingLocal) {this.el = enclosingLocal;}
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
