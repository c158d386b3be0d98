package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SeekBarProgressListener3 implements SeekBar.OnSeekBarChangeListener
{
	final Audio85710 activity;

	SeekBarProgressListener3(Audio85710 p1)
	{
		activity = p1;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar p1)
	{
	}

	@Override
	public final void onProgressChanged(SeekBar p1, int p2, boolean p3)
	{
		// Only user drags seek; progress set by code arrives with p3 false and is ignored here.
		if (p3)
		{
			if (activity.audioService != null)
			{
				// Seeking happens only during active playback, but the time label follows the drag
				// in every case.
				if (activity.isPlaybackActive())
				{
					activity.audioService.seekTo(p2);
				}
				activity.setCurrentTimeText(TimeFormatter.format(p2));
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar p1)
	{
	}
}
