/*
 * Removes dialog 3 on Audio85712 and then shows a long toast saying the track info could not be
 * fetched.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable
{
	final Audio85712 audio;
	
	TrackInfoErrorToast2(final Audio85712 audio)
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
