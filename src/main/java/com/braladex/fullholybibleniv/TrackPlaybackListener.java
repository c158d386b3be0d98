/*
 * Receives track loading results for one item. A loaded track goes to showTrackInfo, codes -3 and
 * -1 store the reported path in lastHtml, and other codes are ignored.
 */
package com.braladex.fullholybibleniv;

final class TrackPlaybackListener implements TrackListener {
	final Audio85704 audio;
	final AudioItem item;

	TrackPlaybackListener(Audio85704 audio, AudioItem audioItem) {
		this.audio = audio;
		item = audioItem;
	}

	@Override
	public final void onTrackLoaded(TrackInfo2 info) {
		audio.showTrackInfo(item, info);
	}

	@Override
	public final void onError(String path, int anInt) {
		switch (anInt) {
			case -3:
			case -1:
				audio.lastHtml = path;
				break;
			default:
				break;
		}
	}
}
