package com.braladex.fullholybibleniv;

/** Runnable that shows the track info dialog with only title and path filled in. */
final class SecondaryPrepareRunnable implements Runnable {
    final Audio85700 audio;
    final AudioItem item;
    SecondaryPrepareRunnable(Audio85700 audio, AudioItem item) {
        this.audio = audio; this.item = item;
    }

		@Override
		public void run()
		{
			// The pending item and task are cleared before the fields are filled, and the dialog
			// opens scrolled to the top.
			audio.removeDialog(3);
			Audio85700.clearTrackInfoItem(audio);
			Audio85700.clearTrackInfoTask(audio);
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
			audio.trackInfoShoutcast = "";
			audio.trackInfoDescription = item.getDescription();
			Audio85700.resetTrackInfoScroll(audio);
			audio.showingTrackInfo = true;
			audio.showDialog(2);
		}
	}
