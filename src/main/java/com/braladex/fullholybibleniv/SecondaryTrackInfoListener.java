/*
 * Track info callback for Audio85689. It removes dialog 3, takes the title and description from
 * the item and the artist, album and year from the result, then opens dialog 2 with the scroll
 * offset reset.
 */
package com.braladex.fullholybibleniv;

final class SecondaryTrackInfoListener implements TrackInfoListener2 {
	final Audio85689 audio;
	final AudioItem item;

	SecondaryTrackInfoListener(Audio85689 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		audio.removeDialog(3);
		audio.pendingItem = null;
		audio.trackInfoTitle = item.getTitle();
		// A null result blanks artist, album and year instead of failing; the shoutcast field is
		// blanked in both cases.
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoTask = null;
		audio.showDialog(2);
	}
}
