/*
 * Copies the audio service's current position into Audio85699's seek bar and time text. It reposts
 * itself through positionUpdater after 1000 ms while the service is playing, so updates repeat
 * about once a second. They stop when playback stops or the service is null.
 */
package com.braladex.fullholybibleniv;

/** Runnable for the seekbar updates. */
final class PrimaryProgressUpdater implements Runnable {
	final Audio85699 audio;
	PrimaryProgressUpdater(Audio85699 audio) { this.audio = audio; }
		@Override
		public void run()
		{
	    if(audio.audioService == null)
	    	return;

	    if(audio.seekBar != null)
	    {
	    	final int milliseconds = audio.audioService.getCurrentPosition();
		    if (milliseconds != -1)
		    {
		    	audio.seekBar.setProgress(milliseconds);
		    	final String text = TimeFormatter.format(milliseconds);
		    	audio.setTimeCurrent(text);
		    }
		    else
		    {
		    	audio.seekBar.setProgress(milliseconds);
		    	// A position of -1 shows 0:00 rather than a formatted time.
		    	audio.setTimeCurrent("0:00");
		    }

		    if(audio.audioService.isPlaying())
		    	audio.seekBar.postDelayed(audio.positionUpdater, 1000);
	    }
		}
	}
