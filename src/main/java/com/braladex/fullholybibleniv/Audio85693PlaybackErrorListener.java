/*
 * Links a track-loading task back to an Audio85693 for one AudioItem. A loaded track is passed on
 * together with that item, and error codes -3 and -1 store the failing URL in the activity's
 * lastBadHtml.
 */
package com.braladex.fullholybibleniv;

/**
 * Handles track loading for one item; errors only record the failing URL.
 */
final class Audio85693PlaybackErrorListener implements TrackListener {
	private final Audio85693 audio;
	/**
	 * Handed back with every loaded track, so each result stays tied to the item that was
	 * requested.
	 */
	private final AudioItem item;
	
	Audio85693PlaybackErrorListener(Audio85693 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onError(String url, int errorCode) {		
		// Only codes -3 and -1 record the URL as the last bad one; other codes are ignored.
		switch (errorCode) {
			case -3:
			case -1:
				audio.lastBadHtml = url;
				break;
		}
	}

	@Override
	public void onTrackLoaded(TrackInfo2 trackInfo2) {
		audio.postTrackInfo(item, trackInfo2);
	}
}
