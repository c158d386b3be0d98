/*
 * Each run sets the Audio85732 current-time view visible or invisible from blinkOn and then
 * inverts blinkOn, so repeated runs alternate.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class CursorBlinkTask2 implements Runnable {
	final Audio85732 activity;
	CursorBlinkTask2(Audio85732 activity) {this.activity = activity;}
	@Override public final void run() {
		// With no view yet, blinkOn is left unchanged.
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
