/*
 * Receives fetched track info for one item, closes dialog 3, fills Audio85699's track-info fields
 * and opens dialog 2 scrolled to the top.
 */
package com.braladex.fullholybibleniv;

/** Callback used to display the retrieved info. */
final class PrimaryTrackInfoCallback implements TrackInfoListener2 {
    final Audio85699 audio;
    final AudioItem item;
    PrimaryTrackInfoCallback(Audio85699 audio, AudioItem item) {
        this.audio = audio; this.item = item;
    }
    
		@Override
		public void onTrackInfo(TrackInfo info) {
			audio.removeDialog(3);
			audio.trackInfoItem = null;
			audio.trackInfoTitle = item.getTitle();
			// A null info sets artist, album and year to empty strings, so values from an earlier
			// track are never shown.
			if(info != null) {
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
			// The pending task is cleared only after every field is filled, just before the dialog
			// opens.
			audio.trackInfoTask = null;
			audio.showDialog(2);
		}
	}
