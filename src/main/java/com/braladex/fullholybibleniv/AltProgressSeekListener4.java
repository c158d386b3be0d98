/*
 * Forwards user drags on the seek bar to the playback service. It seeks only while playback is
 * active, updates the time label either way, and ignores changes not made by the user.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class AltProgressSeekListener4 implements SeekBar.OnSeekBarChangeListener
{
	final Audio85717 audio;

	AltProgressSeekListener4(Audio85717 audio)
	{
		super();
		this.audio = audio;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if(fromUser)
		{
			if(audio.audioService == null)
				return;
			if(audio.isPlaybackActive())
				audio.audioService.seekTo(progress);
			audio.setCurrentTime(Audio85717.formatTime(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	public final void onStopTrackingTouch(SeekBar seekbar)
	{
	}
}
