/*
 * Shows loaded track info for one item. It closes dialog 3 and copies the TrackInfo2 result into
 * Audio85700 through applyTrackInfo. It then resets the scroll position, sets showingTrackInfo and
 * opens dialog 2.
 */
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
			Audio85700.applyTrackInfo(audio, item, result);
			Audio85700.resetTrackInfoScroll(audio);
			audio.showingTrackInfo = true;
			audio.showDialog(2);
		}
	}
