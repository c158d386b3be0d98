/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class TrackInfoErrorRunnable11 implements Runnable
{
	final Audio85710 activity;

	TrackInfoErrorRunnable11(Audio85710 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
