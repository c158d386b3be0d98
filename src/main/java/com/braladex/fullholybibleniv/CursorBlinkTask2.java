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
		if (el.currentTimeView != null) {
			if (el.locked) {
				el.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				el.currentTimeView.setVisibility(View.INVISIBLE);
			}
			el.locked = !el.locked;
		}
	}
}
