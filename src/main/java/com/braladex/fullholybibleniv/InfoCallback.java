/*
 * Takes the fetched info for one item, removes dialog 3 and fills the screen's track-info fields
 * before showing dialog 2. Title and description always come from the item. A null info sets
 * artist, album and year to empty strings, and shoutcast is always emptied.
 */
package com.braladex.fullholybibleniv;

final class InfoCallback implements TrackInfoListener2 {
	final Audio85734 audio;
	final AudioItem item;
	
	InfoCallback(Audio85734 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo info) {
		audio.removeDialog(3);
		audio.pendingAudioItem = null;
		audio.trackInfoTitle = item.getTitle();
		if (info != null) {
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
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
