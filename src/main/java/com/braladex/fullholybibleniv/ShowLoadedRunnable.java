/*
 * Replaces dialog 3 with dialog 2. It first fills the activity's track-info fields through
 * setTrackInfo, resets the saved scroll to the top and marks the info as showing.
 */
package com.braladex.fullholybibleniv;

/**
 * Runnable to update UI with loaded track info.
 */
final class ShowLoadedRunnable implements Runnable {

	private final AudioItem item;
	private final TrackInfo2 trackInfo;

	final Audio85733 activity;
	ShowLoadedRunnable(Audio85733 act, AudioItem audioItem, TrackInfo2 info) { activity = act; item = audioItem; trackInfo = info;}

	public final void run() {
		activity.removeDialog(3);

		activity.setTrackInfo(item, trackInfo);

		activity.mTrackInfoScrollY = 0;

		activity.mShowingTrackInfo = true;

		activity.showDialog(2);

	}
}
