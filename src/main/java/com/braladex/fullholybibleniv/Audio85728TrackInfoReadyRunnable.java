/*
 * Runs on a handler with a fetched item and its info. It removes dialog 3, passes both to
 * setTrackInfo, sets the dialog scroll to 0, marks the info as showing and opens dialog 2.
 */
package com.braladex.fullholybibleniv;

/**
 * Shows the loaded track info for an item.
 */
final class Audio85728TrackInfoReadyRunnable implements Runnable {
	final AudioItem item;

	final TrackInfo2 callback;

	final Audio85728 activity;

	Audio85728TrackInfoReadyRunnable(final Audio85728 instance, final AudioItem item, final TrackInfo2 callback) {
		this.activity = instance;
		this.item = item;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// Dialog 3 is closed before the info dialog opens.
		this.activity.removeDialog(3);
		this.activity.setTrackInfo(item, callback);
		this.activity.mTrackInfoScrollY = 0;
		this.activity.mShowingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
