/*
 * Track loading callback for Audio85689. A loaded track is shown through showTrackInfo; error
 * reasons -3 and -1 store the failing URL in lastHtml, and all other reasons are ignored.
 */
package com.braladex.fullholybibleniv;

final class SecondaryTrackListener implements TrackListener {
	final Audio85689 audio;
	final AudioItem item;

	SecondaryTrackListener(Audio85689 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(TrackInfo2 info) {
		audio.showTrackInfo(item, info);
	}

	@Override
	public final void onError(String url, int reason) {
		switch (reason) {
		case -3:
		case -1:
			audio.lastHtml = url;
			break;
		default:
			break;
		}
	}
}
