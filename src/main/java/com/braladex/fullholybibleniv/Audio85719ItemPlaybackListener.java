/*
 * Receives the outcome of a track lookup for one AudioItem: a loaded result goes with that item to
 * the player's showTrackInfo, and certain errors record the failing html in the player's
 * lastBadHtml.
 */
package com.braladex.fullholybibleniv;

final class Audio85719ItemPlaybackListener implements TrackListener {
	
	final Audio85719 player;
	final AudioItem item;
	
	Audio85719ItemPlaybackListener(Audio85719 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(TrackInfo2 info) {
		player.showTrackInfo(item, info);
	}
	
	/**
	 * Only codes -3 and -1 store the failing html; every other code is ignored.
	 */
	@Override
	public final void onError(String html, int error_code) {
		// Recording the html is what lets a later check skip the same source; an unrecorded code
		// leaves lastBadHtml as it was.
		switch (error_code) {
			case -3:
			case -1:
				player.lastBadHtml = html;
				break;
			default:
				break;
		}
	}
}
