/*
 * Copies the audio service's position into Audio85700's mSeekBar and into the time text formatted
 * by formatTime. It reposts seekBarUpdater after 1000 ms while playing, so it runs about once per
 * second until playback stops. Nothing happens without a service or seek bar.
 */
package com.braladex.fullholybibleniv;

/** Runnable for the seekbar updates. */
final class SecondaryProgressUpdater2 implements Runnable {
    final Audio85700 audio;
    SecondaryProgressUpdater2(Audio85700 audio) { this.audio = audio; }
		@Override
		public void run() {
	    if(audio.audioService == null)
	    	return;

	    if(audio.mSeekBar != null)
	    {
		    final int milliseconds = audio.audioService.getCurrentPosition();
		    if (milliseconds != -1)
		    {
		    	audio.mSeekBar.setProgress(milliseconds);
		    	final String text = Audio85700.formatTime(milliseconds);
		    	audio.setCurrentTimeText(text);
		    }
		    else
		    {
		    	// For -1 the time text is fixed at 0:00 instead of being formatted.
		    	audio.mSeekBar.setProgress(milliseconds);
		    	audio.setCurrentTimeText("0:00");
		    }

		    if(audio.audioService.isPlaying())
		    	audio.mSeekBar.postDelayed(audio.seekBarUpdater, 1000);
	    }
		}
	}
