/*
 * Runnable that settles a track-info request without loaded details: it clears the pending item
 * and task, resets the scroll offset and opens dialog 2.
 */
package com.braladex.fullholybibleniv;

final class Audio85693TrackInfoUpdateRunnable implements Runnable {

	private final Audio85693 audio;
	private final AudioItem item;
	
	Audio85693TrackInfoUpdateRunnable(Audio85693 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void run() {

    	// Shows the track info dialog with only title and description, leaving the other fields
    	// empty.
    	audio.removeDialog(3);
    	audio.pendingItem = null;
    	audio.pendingTask = null;
    	
    	audio.trackInfoTitle = item.getTitle();
    	audio.trackInfoArtist = "";
    	audio.trackInfoAlbum = "";
    	audio.trackInfoYear = "";	    	
    	audio.trackInfoShoutcast = "";
    	audio.trackInfoDescription = item.getDescription();
    	
    	// Audio85693ScrollToPositionRunnable reads this value, so the view is scrolled back to the
    	// top.
    	audio.trackInfoScrollY = 0;
    	audio.showingTrackInfo = true;
    	audio.showDialog(2);			
	}
}
