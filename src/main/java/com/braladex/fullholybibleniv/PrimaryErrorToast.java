package com.braladex.fullholybibleniv;

import android.widget.Toast;

/** Runnable that shows "Unable to get track info". */
final class PrimaryErrorToast implements Runnable {
    final Audio85699 audio;
    PrimaryErrorToast(Audio85699 audio) { this.audio = audio; }

		@Override
		public void run()
		{
			// Dialog 3 is closed before the toast so both are not on screen together.
			audio.removeDialog(3);
			Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
