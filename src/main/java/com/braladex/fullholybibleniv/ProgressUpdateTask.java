package com.braladex.fullholybibleniv;

/**
 * Shows the playback position; it reposts itself every second only while audio is playing.
 */
final class ProgressUpdateTask implements Runnable {
	final Audio85730 el;
	ProgressUpdateTask(Audio85730 enclosingLocal) {this.el = enclosingLocal;}
	@SuppressWarnings("boxing")
	@Override public final void run() {
		if (el.audioService != null) {
    		if (el.seekBar != null) {
    			int pos = el.audioService.getPosition();
    			// -1 means there is no position; the bar still gets -1 and the label shows 0:00.
    			if (pos != -1) {
        			el.seekBar.setProgress(pos);
        			el.setCurrentTime(Audio85730.getTimeString(pos));
    			} else {
    				el.seekBar.setProgress(pos);
    				el.setCurrentTime("0:00");
    			}
    			if (el.audioService.isPlaying()) {
    				el.seekBar.postDelayed(el.positionUpdater, 1000);
    			}
    		} else {
    			Audio85730.traceState();
    		}
    	}
	}
}
