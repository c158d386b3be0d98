/*
 * Refreshes Audio85730's seek bar and time text from the service position, then reposts
 * progressRunnable every 1000 ms while the service is playing. Once it stops playing, no further
 * post is made.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdateTask implements Runnable {
	final Audio85730 activity;
	ProgressUpdateTask(Audio85730 activity) {this.activity = activity;}
	@SuppressWarnings("boxing")
	@Override public final void run() {
		if (activity.mAudio != null) {
    		if (activity.mSeekBar != null) {
    			int pos = activity.mAudio.getCurrentPosition();
    			// A position of -1 still goes to the seek bar, but the text shows 0:00 instead of
    			// a formatted time.
    			if (pos != -1) {
        			activity.mSeekBar.setProgress(pos);
        			activity.setCurrentTime(TimeFormatter.format(pos));
    			} else {
    				activity.mSeekBar.setProgress(pos);
    				activity.setCurrentTime("0:00");
    			}
    			if (activity.mAudio.isPlaying()) {
    				activity.mSeekBar.postDelayed(activity.progressRunnable, 1000);
    			}
    		}
    	}
	}
}
