package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Clears the activity's track-info flag when a button of that dialog is pressed.
 */
final class FlagResetDialogClickListener implements DialogInterface.OnClickListener
{
	final Audio85709 activity;

	FlagResetDialogClickListener(Audio85709 p1)
	{
		activity = p1;
	}

	@Override
	public final void onClick(DialogInterface p1, int p2)
	{
		activity.showingTrackInfo = false;
	}
}
