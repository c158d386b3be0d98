/*
 * Receives the load result for one item. On success, the info goes to the screen's
 * scheduleTrackInfo; error codes -1 and -3 record the failing URL in mLastHtmlPage.
 */
package com.braladex.fullholybibleniv;

final class TrackLoadListener implements TrackListener {
	final AudioItem item;

	final Audio85728 activity;

	TrackLoadListener(final Audio85728 instance, final AudioItem item) {
		this.activity = instance;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(final TrackInfo2 trackInfo) {
		this.activity.scheduleTrackInfo(this.item, trackInfo);
	}

	@Override
	public final void onError(final String url, final int errorCode) {
		switch (errorCode) {
		case -3:
		case -1:
			this.activity.mLastHtmlPage = url;
			break;
		// Any other error code leaves mLastHtmlPage as it was.
		default:
			break;
		}
	}

}
