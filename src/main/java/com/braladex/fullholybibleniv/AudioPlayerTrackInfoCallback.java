/*
 * Receives metadata fetched for one AudioItem and shows it in Audio85708. Title and description
 * come from the item, while artist, album and year come from the info, or are empty strings when
 * info is null. Dialog 3 is removed, pending state is cleared, the scroll resets and dialog 2 is
 * shown.
 */
package com.braladex.fullholybibleniv;

final class AudioPlayerTrackInfoCallback implements TrackInfoListener2 {

	final Audio85708 activity;
	final AudioItem item;

	AudioPlayerTrackInfoCallback(Audio85708 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// pendingTask is cleared before showDialog, so a cancel listener that runs afterwards
		// finds no task to cancel.
		activity.pendingTask = null;
		activity.showDialog(2);
	}
}
