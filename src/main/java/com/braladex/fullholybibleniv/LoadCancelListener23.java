/*
 * On cancel, stops Audio85712's running track-info task, forgets the pending item and removes
 * dialog 3.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class LoadCancelListener23 implements DialogInterface.OnCancelListener
{
	final Audio85712 audio;
	
	LoadCancelListener23(final Audio85712 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface di)
	{
		if (audio.trackInfoTask != null)
		{
			// cancel(true) may interrupt the running task. Nulling the field makes a repeated
			// cancel do nothing.
			audio.trackInfoTask.cancel(true);
			audio.trackInfoTask = null;
			audio.pendingItem = null;
			audio.removeDialog(3);
		}
	}
}
