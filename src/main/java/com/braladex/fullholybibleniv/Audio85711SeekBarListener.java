package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class Audio85711SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio85711 activity;

	Audio85711SeekBarListener(Audio85711 p1)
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
		// Only user-driven changes seek.
		if (p3)
		{
			if (activity.audioService != null)
			{
				// Seeks only while the playlist plays; the label follows the drag in every case.
				if (activity.isPlayingPlaylist())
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
