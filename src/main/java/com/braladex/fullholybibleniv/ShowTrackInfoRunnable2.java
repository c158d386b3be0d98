package com.braladex.fullholybibleniv;

/**
 * Shows the track-info dialog with only the title and summary; the other fields are blanked.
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
		// Dialog 3 is closed first so the two dialogs never stack.
		this.activity.removeDialog(3);
		this.activity.setTrackInfoClickables();
		this.activity.setTrackInfoScroll();

		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";

		this.activity.trackInfoSummary = this.item.getSummary();

		this.activity.initializeDataSourceIds();
		this.activity.showingTrackInfo = true;

		this.activity.showDialog(2);
	}
}
