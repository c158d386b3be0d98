/*
 * Receives fetched track info for one item, closes dialog 3 and fills Audio85700's track-info
 * fields. It then resets the scroll and opens dialog 2.
 */
package com.braladex.fullholybibleniv;

/** Callback used to display the retrieved info. */
final class SecondaryTrackInfoCallback implements TrackInfoListener2 {
    final Audio85700 audio;
    final AudioItem item;
    SecondaryTrackInfoCallback(Audio85700 audio, AudioItem item) {
        this.audio = audio; this.item = item;
    }
    
		@Override
		public void onTrackInfo(TrackInfo info) {
			audio.removeDialog(3);
			Audio85700.clearTrackInfoItem(audio);
			audio.trackInfoTitle = item.getTitle();
			// A null info empties artist, album and year so nothing from a previous track remains.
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
			Audio85700.resetTrackInfoScroll(audio);
			audio.showingTrackInfo = true;
			// The task is cleared only after all fields are filled, immediately before the dialog
			// is shown.
			Audio85700.clearTrackInfoTask(audio);
			audio.showDialog(2);
		}
	}
