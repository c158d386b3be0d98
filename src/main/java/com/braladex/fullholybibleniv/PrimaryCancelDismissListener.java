/*
 * Clears Audio85706's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class PrimaryCancelDismissListener implements DialogInterface.OnCancelListener
{
	final Audio85706 activity;
	PrimaryCancelDismissListener( Audio85706 thisActivity )
	{
		activity = thisActivity;
	}
	
	@Override
	public void onCancel( DialogInterface dialog )
	{
		activity.showingTrackInfo = false;
	}
}
