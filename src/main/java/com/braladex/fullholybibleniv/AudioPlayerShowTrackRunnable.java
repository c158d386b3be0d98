/*
 * Shows a loaded TrackInfo2 result for one item on Audio85709. It removes dialog 3, passes item
 * and result to setTrackInfo, resets the scroll to the top, sets showingTrackInfo and shows dialog
 * 2.
 */
package com.braladex.fullholybibleniv;

final class AudioPlayerShowTrackRunnable implements Runnable {

	final Audio85709 activity;
	final AudioItem item;
	final TrackInfo2 result;

	AudioPlayerShowTrackRunnable(Audio85709 activity, AudioItem item, TrackInfo2 result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		activity.setTrackInfo(item, result);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
