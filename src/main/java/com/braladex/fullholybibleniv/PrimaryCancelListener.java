package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/** Listener that makes sure showingTrackInfo flags gets reset. */
final class PrimaryCancelListener implements DialogInterface.OnCancelListener {
    final Audio85699 audio;
    PrimaryCancelListener(Audio85699 audio) { this.audio = audio; }

		@Override
		public void onCancel(DialogInterface dialog)
		{
			// Cancelling dialog 2 by back or outside touch does not reach the click listener, so
			// the flag is also cleared here.
			audio.showingTrackInfo = false;
		}
	}
