/*
 * Swaps dialog 3 for dialog 2 on Audio85730. It stores the item with its loaded track info, resets
 * the saved scroll to the top, and marks the info as showing before showDialog.
 */
package com.braladex.fullholybibleniv;

final class ShowTrackDialogTask implements Runnable {
	final Audio85730 activity;
	final AudioItem item;
	final TrackInfo2 trackInfo;
	ShowTrackDialogTask(Audio85730 activity, AudioItem item, TrackInfo2 trackInfo) {this.activity = activity; this.item = item; this.trackInfo = trackInfo;}
	@Override public final void run() {
		activity.removeDialog(3);
		activity.setTrackInfo(item, trackInfo);
		activity.mTrackInfoScrollY = 0;
		activity.mShowingTrackInfo = true;
		activity.showDialog(2);
	}
}
