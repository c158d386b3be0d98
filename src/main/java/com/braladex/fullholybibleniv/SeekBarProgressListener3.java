package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class SeekBarProgressListener3 implements SeekBar.OnSeekBarChangeListener
{
	final Audio85710 activity;

	SeekBarProgressListener3(Audio85710 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only user drags seek; progress set by code arrives with fromUser false and is ignored here.
		if (fromUser)
		{
			if (activity.audioService != null)
			{
				// Seeking happens only during active playback, but the time label follows the drag
				// in every case.
				if (activity.isPlaybackActive())
				{
					activity.audioService.seekTo(progress);
				}
				activity.setCurrentTimeText(TimeFormatter.format(progress));
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}
}
