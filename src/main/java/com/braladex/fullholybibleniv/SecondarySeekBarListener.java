/*
 * Handles user drags on Audio85700's seek bar. Each user change with a service present updates the
 * time text. The service is seeked only while isPlayingPlaylist returns true.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

/** Listener for seek changes. */
final class SecondarySeekBarListener implements
                                             SeekBar.OnSeekBarChangeListener
{
	final Audio85700 audio;
	SecondarySeekBarListener(Audio85700 audio) { this.audio = audio; }
    
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// fromUser is false for setProgress calls such as those from the progress updater, so
			// those never trigger a seek.
			if (fromUser && audio.audioService != null) {
				if (audio.isPlayingPlaylist()) {
					audio.audioService.seekTo(progress);
				}
				// Always update the time display for user feedback
				audio.setCurrentTimeText(Audio85700.formatTime(progress));
			}
		}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		}
}
