package com.braladex.fullholybibleniv;

/** Runnable for the seekbar updates. */
final class SecondaryProgressUpdater2 implements Runnable {
    final Audio85700 audio;
    SecondaryProgressUpdater2(Audio85700 audio) { this.audio = audio; }
		@Override
		public void run() {
	    // Without a playback service nothing is updated or rescheduled.
	    if(audio.audioService == null)
	    	return;

	    if(audio.seekBar != null)
	    {
		    final int milliseconds = audio.audioService.getPosition();
		    // A -1 position still goes to the seek bar, but the text shows "0:00".
		    if (milliseconds != -1)
		    {
		    	audio.seekBar.setProgress(milliseconds);
		    	final String text = Audio85700.formatTime(milliseconds);
		    	audio.setCurrentTimeText(text);
		    }
		    else
		    {
		    	audio.seekBar.setProgress(milliseconds);
		    	audio.setCurrentTimeText("0:00");
		    }

		    // Reposts every 1000 ms only while playing; the cycle stops on pause or stop.
		    if(audio.audioService.isPlaying())
		    	audio.seekBar.postDelayed(audio.seekBarUpdater, 1000);
	    }
	    else
	    {
	    	// no seek bar to update, refresh the whole view instead
	    	audio.refreshView();
	    }
		}
	}
