/*
 * Shows details for one AudioItem on Audio85708 without fetched metadata. It removes dialog 3,
 * clears the pending item and task, and takes the title and description from the item. It blanks
 * the other fields, scrolls to the top and shows dialog 2.
 */
package com.braladex.fullholybibleniv;

final class AudioPlayerShowTrackInfoRunnable implements Runnable {

	final Audio85708 activity;
	final AudioItem item;

	AudioPlayerShowTrackInfoRunnable(Audio85708 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.pendingTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
