package com.braladex.fullholybibleniv;

/** Passes loaded track info to the activity and remembers the URL on errors -3 and -1. */
final class TrackCallbackA implements TrackListener {

	private final AudioItem item;
	final Audio85732 activity;
	TrackCallbackA(Audio85732 act, AudioItem audioItem) { activity = act; item = audioItem;}

	public final void onTrackLoaded(TrackInfo2 trackInfo) {
		activity.scheduleTrackInfo(item, trackInfo);
	}

	public final void onError(String url, int errorCode) {
		// Only codes -3 and -1 record the URL; every other code is ignored.
		switch (errorCode) {
		case -3:
		case -1:
			activity.mLastHtmlPage = url;
			break;
		}
	}
}
