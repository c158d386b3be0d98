/*
 * Clears Audio85706's showingTrackInfo flag when the dialog's button with this listener is
 * clicked, whichever button it is.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class PrimaryOkDismissListener implements DialogInterface.OnClickListener
{
	final Audio85706 activity;
	PrimaryOkDismissListener( Audio85706 thisActivity )
	{
		activity = thisActivity;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		activity.showingTrackInfo = false;
	}
}
