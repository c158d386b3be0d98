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
			// The view is updated before the fields are filled; refreshTrackInfoDialog then pushes
			// the new values.
			audio.removeDialog(3);
			audio.resetTrackInfo();
			audio.updateTrackInfoView();
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
			audio.trackInfoShoutcast = "";
			audio.trackInfoPath = item.getPath();
			audio.refreshTrackInfoDialog();
			audio.showingTrackInfo = true;
			audio.showDialog(2);
		}
	}
