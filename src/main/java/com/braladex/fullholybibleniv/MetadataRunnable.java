/*
 * Replaces dialog 3 with dialog 2 after the activity's track info view has been filled for the
 * item.
 */
package com.braladex.fullholybibleniv;

/** Helper runnable that displays the retrieved info. */
final class MetadataRunnable implements Runnable {
    final Audio85699 audio;
    final AudioItem item;
    final TrackInfo2 result;
    MetadataRunnable(Audio85699 audio, AudioItem item, TrackInfo2 result) {
        this.audio = audio; this.item = item; this.result = result;
    }

		@Override
		public void run()
		{
			audio.removeDialog(3);
			audio.fillTrackInfo(item, result);
			// The scroll is reset and the flag set before showDialog(2), so the new info starts at
			// offset 0.
			audio.trackInfoScrollY = 0;
			audio.showingTrackInfo = true;
			audio.showDialog(2);
		}
	}
