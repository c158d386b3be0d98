/*
 * Track-load listener for one AudioItem: a loaded result goes with that item to
 * Audio85699.applyTrackInfo. Errors with status -3 or -1 store their HTML in lastBadHtml.
 */
package com.braladex.fullholybibleniv;

final class PrimaryTrackListener implements TrackListener {
    final Audio85699 audio;
    final AudioItem item;
    PrimaryTrackListener(Audio85699 audio, AudioItem item) {
        this.audio = audio; this.item = item;
    }
			@Override
			public void onTrackLoaded(TrackInfo2 result) {
				audio.applyTrackInfo(item, result);
			}
			@Override
			public void onError(String html, int statusCode) {
				// Other status codes leave lastBadHtml unchanged.
				if (statusCode == -3 || statusCode == -1)
					audio.lastBadHtml = html;
			}
		}
