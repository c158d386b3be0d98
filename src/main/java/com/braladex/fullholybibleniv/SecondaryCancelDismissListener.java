/*
 * Clears Audio85707's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class SecondaryCancelDismissListener implements DialogInterface.OnCancelListener
{
	final Audio85707 activity;
	SecondaryCancelDismissListener( Audio85707 thisActivity )
	{
		activity = thisActivity;
	}
	
	@Override
	public void onCancel( DialogInterface dialog )
	{
		activity.showingTrackInfo = false;
	}
}
