/*
 * Track-load listener for one item: a loaded result is passed with the item to
 * Audio85700.postTrackInfo. Errors with status -3 or -1 keep their HTML in lastBadHtml, and other
 * codes are ignored.
 */
package com.braladex.fullholybibleniv;

final class SecondaryTrackListener2 implements TrackListener {
    final Audio85700 audio;
    final AudioItem item;
    SecondaryTrackListener2(Audio85700 audio, AudioItem item) {
        this.audio = audio; this.item = item;
    }
			@Override
			public void onTrackLoaded(TrackInfo2 result) {
				Audio85700.postTrackInfo(audio, item, result);
			}
			@Override
			public void onError(String html, int statusCode) {
				if (statusCode == -3 || statusCode == -1)
					audio.lastBadHtml = html;
			}
		}
