/*
 * Relays a track lookup for one AudioItem back to Audio85708. A loaded result goes to
 * showTrackInfo with that item, and error codes -1 and -3 keep the html in lastBadHtml.
 */
package com.braladex.fullholybibleniv;

final class AudioPlayerItemListener implements TrackListener {

	final Audio85708 activity;
	final AudioItem item;

	AudioPlayerItemListener(Audio85708 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackLoaded(TrackInfo2 result) {
		activity.showTrackInfo(item, result);
	}

	@Override
	public void onError(String html, int errorCode) {
		// Every other error code is ignored, and lastBadHtml keeps its earlier value.
		switch (errorCode) {
			case -3:
			case -1:
				activity.lastBadHtml = html;
				break;
		}
	}
}
