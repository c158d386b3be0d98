package com.braladex.fullholybibleniv;

/**
 * Dialog 2 is built from the fields set here, so they must be filled before showDialog.
 */
final class ShowTrackDialogTask2 implements Runnable {
	final Audio85732 activity;
	final AudioItem $item;
	final TrackInfo2 $track_info;
	ShowTrackDialogTask2(Audio85732 activity, AudioItem item, TrackInfo2 track_info) {this.activity = activity; this.$item = item; this.$track_info = track_info;}
	@Override public final void run() {
		activity.removeDialog(3);
		activity.setTrackInfo($item, $track_info);
		activity.mTrackInfoScrollY = 0;
		activity.mShowingTrackInfo = true;
		activity.showDialog(2);
	}
}
