package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Any button on the track-info dialog clears the flag.
 */
final class ResetFlagClickListener implements DialogInterface.OnClickListener
{
	final Audio85710 activity;

	ResetFlagClickListener(Audio85710 p1)
	{
		activity = p1;
	}

	@Override
	public final void onClick(DialogInterface p1, int p2)
	{
		activity.showingTrackInfo = false;
	}
}
