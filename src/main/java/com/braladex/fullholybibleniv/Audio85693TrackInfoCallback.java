/*
 * Listener for a finished track-info lookup: it fills the activity's track-info fields from the
 * item plus the loaded TrackInfo, clears the pending item and task, and opens dialog 2.
 */
package com.braladex.fullholybibleniv;

final class Audio85693TrackInfoCallback implements TrackInfoListener2 {

	private final Audio85693 audio;
	private final AudioItem item;
	
	Audio85693TrackInfoCallback(Audio85693 audio, AudioItem item) {
		
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(TrackInfo info) {

    	// Closes the progress dialog before filling in the new track's info.
    	audio.removeDialog(3);
    	audio.pendingItem = null;
    	
    	audio.trackInfoTitle = item.getTitle();
    	
    	// A null result still opens dialog 2, with empty artist, album and year rather than an
    	// error.
    	if (info != null) {
    		audio.trackInfoArtist = info.getArtist();
    		audio.trackInfoAlbum = info.getAlbum();
    		audio.trackInfoYear = info.getYear();
    	} else {
    		audio.trackInfoArtist = "";
    		audio.trackInfoAlbum = "";
    		audio.trackInfoYear = "";
    	}
    	
    	audio.trackInfoShoutcast = "";
    	audio.trackInfoDescription = item.getDescription();
    	
    	audio.trackInfoScrollY = 0;
    	audio.showingTrackInfo = true;
    	audio.pendingTask = null;
    	audio.showDialog(2);		
	}
}
