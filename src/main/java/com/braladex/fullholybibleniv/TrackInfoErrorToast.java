/*
 * Removes dialog 3 on Audio85711 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable
{
	final Audio85711 audio;
	
	TrackInfoErrorToast(final Audio85711 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
