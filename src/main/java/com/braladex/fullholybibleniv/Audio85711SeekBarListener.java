/*
 * Turns user drags of the seek bar into seeks on the audio service; progress set by code arrives
 * with fromUser false and is ignored.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class Audio85711SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio85711 activity;

	Audio85711SeekBarListener(Audio85711 activity)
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
		if (fromUser)
		{
			if (activity.audioService != null)
			{
				// The time label follows the drag whenever the service exists, but a seek is sent
				// only while the playlist is playing.
				if (activity.isPlayingPlaylist())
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
