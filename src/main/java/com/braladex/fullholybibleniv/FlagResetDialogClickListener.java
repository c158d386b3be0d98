/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked; the which
 * index is ignored.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class FlagResetDialogClickListener implements DialogInterface.OnClickListener
{
	final Audio85709 activity;

	FlagResetDialogClickListener(Audio85709 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
