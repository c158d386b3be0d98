package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/** Listener that makes sure showingTrackInfo flags gets reset. */
final class SecondaryCancelListener implements DialogInterface.OnCancelListener {
    final Audio85700 audio;
    SecondaryCancelListener(Audio85700 audio) { this.audio = audio; }

		@Override
		public void onCancel(DialogInterface dialog)
		{
			// Back or outside-touch cancels skip the click listener, so the flag is also cleared
			// here.
			audio.showingTrackInfo = false;
		}
	}
