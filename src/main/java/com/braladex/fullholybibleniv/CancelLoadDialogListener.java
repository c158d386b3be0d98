/*
 * On dialog cancel, cancels any pending task with interruption allowed, clears the pending task
 * and item, and removes dialog 3. With no pending task it does nothing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelLoadDialogListener implements DialogInterface.OnCancelListener
{
	final Audio85710 activity;

	CancelLoadDialogListener(Audio85710 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (activity.pendingTask != null)
		{
			activity.pendingTask.cancel(true);
			activity.pendingTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
	}
}
