package com.braladex.fullholybibleniv;

/**
 * Fills in the track-info fields once the playlist data arrives, then shows the info dialog.
 */
final class PlaylistLoadCallback implements TrackInfoListener2 {
	final AudioItem item;

	final Audio85728 activity;

	PlaylistLoadCallback(final Audio85728 instance, final AudioItem item) {
		this.activity = instance;
		this.item = item;
	}

	@Override
	public final void onPlaylistLoaded(final TrackInfo playlistInfo) {
		// Dialog 3 is closed before dialog 2 is opened.
		this.activity.removeDialog(3);
		this.activity.setTrackInfoClickables();

		this.activity.trackInfoTitle = this.item.getTitle();

		// A null result still opens the dialog, with artist, album and year left empty.
		if (playlistInfo != null) {
			this.activity.trackInfoArtist = playlistInfo.getArtist();
			this.activity.trackInfoAlbum = playlistInfo.getAlbum();
			this.activity.trackInfoYear = playlistInfo.getYear();
			// This field is always blanked on this path.
			this.activity.trackInfoShoutcast = "";
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
			this.activity.trackInfoShoutcast = "";
		}

		this.activity.trackInfoSummary = this.item.getSummary();

		this.activity.initializeDataSourceIds();
		// The flag is set before showDialog, and the dismiss and cancel listeners clear it.
		this.activity.showingTrackInfo = true;

		this.activity.setTrackInfoScroll();

		this.activity.showDialog(2);
	}
}
