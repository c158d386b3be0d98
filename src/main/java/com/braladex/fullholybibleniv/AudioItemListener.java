/*
 * Passes a loaded track to Audio85678.showTrackInfo with the item this listener was created for.
 * Error codes -1 and -3 store the item id in lastMetadataHtml, and other codes are ignored.
 */
package com.braladex.fullholybibleniv;

final class AudioItemListener implements TrackListener {
	final Audio85678 audio;
	final AudioItem item;

	AudioItemListener(Audio85678 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(TrackInfo2 trackInfo) {
		this.audio.showTrackInfo(this.item, trackInfo);
	}

	@Override
	public final void onError(String itemId, int errorCode) {
		switch (errorCode) {
			case -1:
			case -3:
				this.audio.lastMetadataHtml = itemId;
				break;
		}
	}
}
