/*
 * Turns user drags of Audio85699's seek bar into seeks only when this screen's playlist is the one
 * playing; otherwise only the time label follows the thumb.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

/** Listener for seek changes. */
final class PrimarySeekListener implements
                                             SeekBar.OnSeekBarChangeListener
{
	final Audio85699 audio;
	PrimarySeekListener(Audio85699 audio) { this.audio = audio; }
    
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress set by code arrives with fromUser false, so it never causes a seek.
			if (fromUser && audio.audioService != null) {
				if (audio.isPlayingThisPlaylist()) {
					audio.audioService.seekTo(progress);
				}
				// Always update the time display for user feedback
				audio.setTimeCurrent(TimeFormatter.format(progress));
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
