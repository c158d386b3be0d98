/*
 * Takes fetched info for one playlist item and fills the Audio85728 track-info fields from it and
 * from the item, then replaces dialog 3 with dialog 2. A null info blanks artist, album and year;
 * the shoutcast field is blanked in both cases.
 */
package com.braladex.fullholybibleniv;

final class PlaylistLoadCallback implements TrackInfoListener2 {
	final AudioItem item;

	final Audio85728 activity;

	PlaylistLoadCallback(final Audio85728 instance, final AudioItem item) {
		this.activity = instance;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo playlistInfo) {
		this.activity.removeDialog(3);
		this.activity.mTrackInfoItem = null;

		this.activity.mTrackInfoTitle = this.item.getTitle();

		if (playlistInfo != null) {
			this.activity.mTrackInfoArtist = playlistInfo.getArtist();
			this.activity.mTrackInfoAlbum = playlistInfo.getAlbum();
			this.activity.mTrackInfoYear = playlistInfo.getYear();
			this.activity.mTrackInfoShoutcast = "";
		} else {
			this.activity.mTrackInfoArtist = "";
			this.activity.mTrackInfoAlbum = "";
			this.activity.mTrackInfoYear = "";
			this.activity.mTrackInfoShoutcast = "";
		}

		this.activity.mTrackInfoDescription = this.item.getDescription();

		// Resetting the offset opens the info at the top; ScrollToPositionRunnable4 scrolls back
		// to this value.
		this.activity.mTrackInfoScrollY = 0;
		this.activity.mShowingTrackInfo = true;

		// With the task cleared, a later cancel of the loading dialog finds nothing to cancel.
		this.activity.mTrackInfoTask = null;

		this.activity.showDialog(2);
	}
}
