/*
 * Connects the seek bar to playback in Audio85712. A drag by the user seeks the service and
 * updates the time text.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class ProgressSeekListener7 implements SeekBar.OnSeekBarChangeListener
{
	final Audio85712 audio;
	
	ProgressSeekListener7(final Audio85712 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		// Changes made by code, with fromUser false, are ignored, so the periodic progress update
		// never triggers a seek.
		if (fromUser && (audio.audioService != null))
		{
			// The seek happens only when this playlist is the one playing, but the time label
			// follows the drag either way.
			if (audio.isPlayingPlaylist())
			{
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
	}
	
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
	}
}
