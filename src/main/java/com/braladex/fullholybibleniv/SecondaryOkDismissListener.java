/*
 * Clears Audio85707's showingTrackInfo flag when the dialog's button with this listener is
 * clicked, whichever button it is.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class SecondaryOkDismissListener implements DialogInterface.OnClickListener
{
	final Audio85707 activity;
	SecondaryOkDismissListener( Audio85707 thisActivity )
	{
		activity = thisActivity;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		activity.showingTrackInfo = false;
	}
}
