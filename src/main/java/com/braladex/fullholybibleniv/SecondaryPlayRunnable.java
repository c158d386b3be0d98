package com.braladex.fullholybibleniv;

/** Helper runnable that displays the retrieved info. */
final class SecondaryPlayRunnable implements Runnable {
    final Audio85700 audio;
    final AudioItem item;
    final TrackInfo2 result;
    SecondaryPlayRunnable(Audio85700 audio, AudioItem item, TrackInfo2 result) {
        this.audio = audio; this.item = item; this.result = result;
    }

		@Override
		public void run()
		{
			audio.removeDialog(3);
			audio.applyTrackInfo(item, result);
			audio.refreshTrackInfoDialog();
			audio.showingTrackInfo = true;
			audio.showDialog(2);
			// Called after dialog 2 is shown, so the dialog opens with the info passed in and may
			// be refreshed later.
			audio.requestTrackInfo(item.getKey());
		}
	}
