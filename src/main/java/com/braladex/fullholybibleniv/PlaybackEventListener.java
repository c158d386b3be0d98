/*
 * Forwards track events for one AudioItem to Audio85730. Loaded track info goes to
 * scheduleTrackInfo, and error codes -3 and -1 record the failing URL in mLastHtmlPage.
 */
package com.braladex.fullholybibleniv;

final class PlaybackEventListener implements TrackListener {
	final Audio85730 activity;
	final AudioItem item;
	PlaybackEventListener(Audio85730 activity, AudioItem item) {this.activity = activity; this.item = item;}
	
	@Override
	public final void onTrackLoaded(final TrackInfo2 track_info) {
		activity.scheduleTrackInfo(item, track_info);
	}
	
	@Override
	public final void onError(final String url, final int error_code) {
		switch (error_code) {
			case -3:
			case -1:
				activity.mLastHtmlPage = url;
				break;
		 // Every other error code is ignored.
		 default:
				break;
		}
	}
}
