/*
 * On cancel, stops a running info task with interruption, clears it and the pending item, and
 * drops dialog 3. With no task, nothing happens.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class TaskCancelListener4 implements DialogInterface.OnCancelListener
{
	final Audio85716 audio;

	TaskCancelListener4(Audio85716 audio)
	{
		super();
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if(audio.infoTask != null)
		{
			audio.infoTask.cancel(true);
			Audio85716.clearInfoTask(audio);
			Audio85716.clearPendingItem(audio);
			audio.removeDialog(3);
			return;
		} else
		{
			return;
		}
	}
}
