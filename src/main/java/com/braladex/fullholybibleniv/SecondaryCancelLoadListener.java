/*
 * When the dialog is cancelled while a track-info task exists, cancels it with true and clears the
 * task, pendingItem and dialog 3.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class SecondaryCancelLoadListener implements DialogInterface.OnCancelListener
{
	final Audio85707 activity;
	SecondaryCancelLoadListener( Audio85707 thisActivity )
	{
		activity = thisActivity;
	}
	
	@Override
	public void onCancel( DialogInterface dialog )
	{
		// With no task pending, cancelling does nothing.
		if( activity.trackInfoTask != null )
		{
			activity.trackInfoTask.cancel( true );
			activity.trackInfoTask = null;
			activity.pendingItem = null;
			activity.removeDialog( 3 );
		}
	}
}
