/*
 * Copies the service's current position to the seek bar and the time label. While the service is
 * playing, it reposts the activity's progressUpdater after 1000 ms, so updates stop once playback
 * stops.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdateRunnable17 implements Runnable
{
	final Audio85710 activity;

	ProgressUpdateRunnable17(Audio85710 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int position = activity.audioService.getCurrentPosition();
				// A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
				// a formatted time.
				if (position != - 1)
				{
					activity.seekBar.setProgress(position);
					String timeString = TimeFormatter.format(position);
					activity.setCurrentTimeText(timeString);
				}
				else
				{
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText("0:00");
				}

				if (activity.audioService.isPlaying())
				{
					activity.seekBar.postDelayed(activity.progressUpdater, 1000);
				}
			}
		}
	}
}
