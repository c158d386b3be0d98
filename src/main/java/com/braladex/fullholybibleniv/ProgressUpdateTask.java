package com.braladex.fullholybibleniv;

/**
 * Shows the playback position; it reposts itself every second only while audio is playing.
 */
final class ProgressUpdateTask implements Runnable {
	final Audio85730 el;
	ProgressUpdateTask(Audio85730 enclosingLocal) {this.el = enclosingLocal;}
	@SuppressWarnings("boxing")
	@Override public final void run() {
		if (el.mAudio != null) {
    		if (el.mSeekBar != null) {
    			int pos = el.mAudio.getCurrentPosition();
    			// -1 means there is no position; the bar still gets -1 and the label shows 0:00.
    			if (pos != -1) {
        			el.mSeekBar.setProgress(pos);
        			el.setCurrentTime(TimeFormatter.format(pos));
    			} else {
    				el.mSeekBar.setProgress(pos);
    				el.setCurrentTime("0:00");
    			}
    			if (el.mAudio.isPlaying()) {
    				el.mSeekBar.postDelayed(el.progressRunnable, 1000);
    			}
    		}
    	}
	}
}
