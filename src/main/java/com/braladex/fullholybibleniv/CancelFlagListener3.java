/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelFlagListener3 implements DialogInterface.OnCancelListener
{
	final Audio85710 activity;

	CancelFlagListener3(Audio85710 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
