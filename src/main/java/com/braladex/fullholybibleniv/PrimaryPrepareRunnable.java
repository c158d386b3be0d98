package com.braladex.fullholybibleniv;

/** Runnable that shows the track info dialog with only title and path filled in. */
final class PrimaryPrepareRunnable implements Runnable {
    final Audio85699 audio;
    final AudioItem item;
    PrimaryPrepareRunnable(Audio85699 audio, AudioItem item) {
        this.audio = audio; this.item = item;
    }

		@Override
		public void run()
		{
			// Unlike the info callback, the pending task is cleared before the fields are filled,
			// and the dialog opens scrolled to the top.
			audio.removeDialog(3);
			audio.trackInfoItem = null;
			audio.trackInfoTask = null;
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
			audio.trackInfoShoutcast = "";
			audio.trackInfoDescription = item.getDescription();
			audio.trackInfoScrollY = 0;
			audio.showingTrackInfo = true;
			audio.showDialog(2);
		}
	}
