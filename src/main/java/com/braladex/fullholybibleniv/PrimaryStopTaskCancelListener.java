package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/** Listener that stops the track info task when its dialog is cancelled. */
final class PrimaryStopTaskCancelListener implements
                                                   DialogInterface.OnCancelListener
{
    final Audio85699 audio;
    PrimaryStopTaskCancelListener(Audio85699 audio) { this.audio = audio; }
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
			// With no task there is nothing to stop, and the views and dialog are left untouched.
			if(audio.trackInfoTask != null)
			{
						// cancel(true) may interrupt the running task; the dialog is closed
						// afterwards whether or not the task was already done.
						audio.trackInfoTask.cancel(true);
						audio.trackInfoTask = null;
						audio.trackInfoItem = null;
						audio.removeDialog(3);
			}
	}
}
