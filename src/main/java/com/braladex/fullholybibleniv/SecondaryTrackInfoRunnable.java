/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; trackInfoTask
 * and pendingItem are left unchanged.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class SecondaryTrackInfoRunnable implements Runnable
{
	final Audio85707 activity;
	SecondaryTrackInfoRunnable( Audio85707 thisActivity )
	{
		activity = thisActivity;
	}
	
	@Override
	public void run()
	{
		activity.removeDialog( 3 );
		Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
