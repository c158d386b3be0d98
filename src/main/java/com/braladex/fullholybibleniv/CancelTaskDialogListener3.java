/*
 * When its dialog is cancelled, stops the activity's pending task with cancel(true), nulls the
 * pending task and item, and removes dialog 3. It does nothing if no task is pending.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelTaskDialogListener3 implements DialogInterface.OnCancelListener
{
	final Audio85709 activity;

	CancelTaskDialogListener3(Audio85709 activity)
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
