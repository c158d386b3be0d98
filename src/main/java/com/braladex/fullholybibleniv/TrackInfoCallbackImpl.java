package com.braladex.fullholybibleniv;

final class TrackInfoCallbackImpl implements TrackInfoListener2 {

	private final Audio85692 audio;
	private final AudioItem item;
	
	TrackInfoCallbackImpl(Audio85692 audio, AudioItem item) {
		
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void onInfoLoaded(TrackInfo info) {

    	// Closes the progress dialog and clears old fields before filling in the new track's info.
    	audio.removeDialog(3);
    	Audio85692.clearTrackInfo(audio);
    	
    	audio.trackInfoTitle = item.getTitle();
    	
    	// With no info loaded, artist, album and year become empty strings rather than stale
    	// values.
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
    	audio.trackInfoUrl = item.getUrl();
    	
    	Audio85692.prepareTrackInfo(audio);
    	audio.showingTrackInfo = true;
    	Audio85692.updateTrackInfoView(audio);
    	// The view is updated before the dialog is shown so it opens with current values.
    	audio.showDialog(2);		
	}
}
