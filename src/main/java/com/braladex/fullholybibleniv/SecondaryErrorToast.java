package com.braladex.fullholybibleniv;

import android.widget.Toast;

/** Runnable that shows "Unable to get track info". */
final class SecondaryErrorToast implements Runnable {
    final Audio85700 audio;
    SecondaryErrorToast(Audio85700 audio) { this.audio = audio; }

		@Override
		public void run()
		{
			// Dialog 3 is closed first so it does not stay on screen behind the toast.
			audio.removeDialog(3);
			Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
