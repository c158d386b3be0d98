package com.braladex.fullholybibleniv;

final class TrackLoadCallback3 implements TrackListener {

	TrackLoadCallback3(Audio85713 context, AudioItem item) {
		audio = context;
		this.item = item;
	}

	/**
	 * Only codes -1 and -3 record the path in lastHtml; other codes are ignored.
	 */
	public final void onError(String filepath, int errorcode) {
		switch (errorcode) {
			case -3:
			case -1: {
				audio.lastHtml = filepath;
				break;
			}
			default:
				break;
		}
	}

	public final void onTrackLoaded(TrackInfo2 loadedtrack)	{
		audio.showTrackInfo(item, loadedtrack);
	}

	private final Audio85713 audio;
	private final AudioItem item;
}
