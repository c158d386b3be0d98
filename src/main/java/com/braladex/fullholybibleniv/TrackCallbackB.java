package com.braladex.fullholybibleniv;

/**
 * Track listener that passes resolved track info to the activity.
 * Remembers the URL on errors -3 and -1.
 */
final class TrackCallbackB implements TrackListener {

	private final AudioItem item;
	final Audio85733 activity;
	TrackCallbackB(Audio85733 act, AudioItem audioItem) { activity = act; item = audioItem; }

	public final void onTrackLoaded(TrackInfo2 trackInfo) {
		activity.scheduleTrackInfo(item, trackInfo);
	}

	public final void onError(String url, int errorCode) {
		// Only codes -3 and -1 store the URL; other codes are ignored.
		switch (errorCode) {
		case -3:
		case -1:
			activity.mLastHtmlPage = url;
			break;
		}
	}
}
