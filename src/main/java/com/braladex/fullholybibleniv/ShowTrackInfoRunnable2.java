/*
 * Shows the info dialog for an item without any fetched metadata, for example when no fetch result
 * is available.
 */
package com.braladex.fullholybibleniv;

/**
 * Shows the track-info dialog with only the title and description; the other fields are blanked.
 */
final class ShowTrackInfoRunnable2 implements Runnable {
	final AudioItem item;

	final Audio85728 activity;

	ShowTrackInfoRunnable2(final Audio85728 instance, final AudioItem item) {
		this.activity = instance;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.mTrackInfoItem = null;
		// Clearing the item and task leaves the loading-dialog cancel listener nothing to cancel.
		this.activity.mTrackInfoTask = null;

		this.activity.mTrackInfoTitle = this.item.getTitle();
		this.activity.mTrackInfoArtist = "";
		this.activity.mTrackInfoAlbum = "";
		this.activity.mTrackInfoYear = "";
		this.activity.mTrackInfoShoutcast = "";

		this.activity.mTrackInfoDescription = this.item.getDescription();

		// An offset of 0 opens the info at the top.
		this.activity.mTrackInfoScrollY = 0;
		this.activity.mShowingTrackInfo = true;

		this.activity.showDialog(2);
	}
}
