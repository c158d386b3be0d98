/*
 * Drops dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class TrackInfoErrorToast3 implements Runnable
{
	final Audio85716 audio;

	TrackInfoErrorToast3(Audio85716 audio)
	{
		super();
		this.audio = audio;
	}

	public final void run()
	{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
