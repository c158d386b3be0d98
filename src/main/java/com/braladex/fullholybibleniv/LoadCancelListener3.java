/*
 * On cancel, stops Audio85711's pending track-info task, drops the pending item and removes dialog
 * 3.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class LoadCancelListener3 implements DialogInterface.OnCancelListener
{
	final Audio85711 audio;
	
	LoadCancelListener3(final Audio85711 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface di)
	{
		if (audio.pendingTask != null)
		{
			// cancel(true) may interrupt the task. The null field turns a second cancel into a
			// no-op.
			audio.pendingTask.cancel(true);
			audio.pendingTask = null;
			audio.pendingItem = null;
			audio.removeDialog(3);
		}
	}
}
