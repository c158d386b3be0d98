/*
 * Receives fetched track info for one item, fills Audio85730's track-info fields, drops the
 * finished task, and swaps dialog 3 for dialog 2. The title always comes from the item, not the
 * fetched info.
 */
package com.braladex.fullholybibleniv;

final class TrackInfoCallback2 implements TrackInfoListener2 {
	final Audio85730 activity;
	final AudioItem item;
	TrackInfoCallback2(Audio85730 activity, AudioItem item) {this.activity = activity; this.item = item;}
	@Override public final void onTrackInfo(final TrackInfo track_info) {
		activity.removeDialog(3);
		activity.mTrackInfoItem = null;
		activity.mTrackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year set to empty strings.
		if (track_info != null) {
			activity.mTrackInfoArtist = track_info.getArtist();
			activity.mTrackInfoAlbum = track_info.getAlbum();
			activity.mTrackInfoYear = track_info.getYear();
		} else {
			activity.mTrackInfoArtist = "";
			activity.mTrackInfoAlbum = "";
			activity.mTrackInfoYear = "";
		}
		activity.mTrackInfoShoutcast = "";
		activity.mTrackInfoDescription = item.getDescription();
		activity.mTrackInfoScrollY = 0;
		activity.mShowingTrackInfo = true;
		// Cleared just before showDialog, so the cancel listener finds no task left to stop.
		activity.mTrackInfoTask = null;
		activity.showDialog(2);
	}
}
