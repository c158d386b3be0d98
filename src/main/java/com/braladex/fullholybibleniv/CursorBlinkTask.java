/*
 * Each run shows the Audio85730 current-time view if blinkOn is set and hides it otherwise, then
 * flips blinkOn, so successive runs alternate.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class CursorBlinkTask implements Runnable {
	final Audio85730 activity;
	CursorBlinkTask(Audio85730 activity) {this.activity = activity;}
	@Override public final void run() {
		// Before the view exists nothing happens, and the flag is not flipped either.
		if (activity.mCurrentTime != null) {
			if (activity.blinkOn) {
				activity.mCurrentTime.setVisibility(View.VISIBLE);
			} else {
				activity.mCurrentTime.setVisibility(View.INVISIBLE);
			}
			activity.blinkOn = !activity.blinkOn;
		}
	}
}
