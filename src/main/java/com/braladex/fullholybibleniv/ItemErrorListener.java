/*
 * Sends a loaded track to showTrackInfo for the bound item. Error code -1 or -3 stores the failing
 * url in lastBadHtml; other codes are ignored.
 */
package com.braladex.fullholybibleniv;

final class ItemErrorListener implements TrackListener {
	final Audio85734 audio;
	final AudioItem item;
	
	ItemErrorListener(Audio85734 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void onTrackLoaded(TrackInfo2 trackInfo2) {
		audio.showTrackInfo(item, trackInfo2);
	}
	
	public final void onError(String url, int errorCode) {
		switch (errorCode) {
			case -1:
			case -3:
				audio.lastBadHtml = url;
				return;
		} 
	}
}
