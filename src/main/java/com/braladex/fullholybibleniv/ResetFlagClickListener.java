/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked, whichever
 * button it is.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener
{
	final Audio85710 activity;

	ResetFlagClickListener(Audio85710 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
