/*
 * On dialog cancel, calls cancel(true) on a pending track-info task and clears Audio85700's task
 * and item references. It then closes dialog 3. With no task pending it does nothing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/** Listener that stops the track info task when its dialog is cancelled. */
final class SecondaryStopTaskCancelListener implements
                                                   DialogInterface.OnCancelListener
{
    final Audio85700 audio;
    SecondaryStopTaskCancelListener(Audio85700 audio) { this.audio = audio; }
	
		@Override
		public void onCancel(DialogInterface dialog)
		{
			if(audio.trackInfoTask != null)
			{
						audio.trackInfoTask.cancel(true);
						Audio85700.clearTrackInfoTask(audio);
						Audio85700.clearTrackInfoItem(audio);
						audio.removeDialog(3);
			}
		}
}
