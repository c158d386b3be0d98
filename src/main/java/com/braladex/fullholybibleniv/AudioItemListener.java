package com.braladex.fullholybibleniv;

final class AudioItemListener implements TrackListener {
	final Audio85678 audio;
	final AudioItem item;

	AudioItemListener(Audio85678 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onItemLoaded(TrackInfo2 trackInfo) {
		Audio85678.access$3700(this.audio, this.item, trackInfo);
	}

	@Override
	public final void onItemError(String itemId, int errorCode) {
		String message = "onError: " + errorCode + " for: " + itemId;
		switch (errorCode) {
			case -1:
			case -3:
				this.audio.failedItemId = itemId;
				break;
		}
	}
}
