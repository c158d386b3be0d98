/*
 * Each run shows or hides the Audio85728 current-time view and then flips the shared blinkOn flag,
 * so repeated runs make the time blink.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
	final Audio85728 activity;

	BlinkRunnable5(final Audio85728 instance) {
		this.activity = instance;
	}

	@Override
	public final void run() {
		boolean visible = false;

		final View tv = this.activity.mCurrentTime;

		if (tv != null) {
			if (this.activity.blinkOn) {
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.INVISIBLE);
			}

			// The flip stays inside the null check, so a missing view leaves blinkOn unchanged.
			visible = !this.activity.blinkOn;
			this.activity.blinkOn = visible;
		}
	}
}
