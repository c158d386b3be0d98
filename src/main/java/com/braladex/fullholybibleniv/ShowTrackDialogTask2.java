/*
 * Replaces dialog 3 with dialog 2 on Audio85732, after storing the item and its track info,
 * zeroing the saved scroll offset and setting mShowingTrackInfo.
 */
package com.braladex.fullholybibleniv;

final class ShowTrackDialogTask2 implements Runnable {
	final Audio85732 activity;
	final AudioItem item;
	final TrackInfo2 trackInfo;
	ShowTrackDialogTask2(Audio85732 activity, AudioItem item, TrackInfo2 trackInfo) {this.activity = activity; this.item = item; this.trackInfo = trackInfo;}
	@Override public final void run() {
		activity.removeDialog(3);
		activity.setTrackInfo(item, trackInfo);
		activity.mTrackInfoScrollY = 0;
		activity.mShowingTrackInfo = true;
		activity.showDialog(2);
	}
}
