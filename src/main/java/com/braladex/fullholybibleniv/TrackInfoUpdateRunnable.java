package com.braladex.fullholybibleniv;

final class TrackInfoUpdateRunnable implements Runnable {

	private final Audio85692 audio;
	private final AudioItem item;
	
	TrackInfoUpdateRunnable(Audio85692 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void run() {

    	// Shows the track info dialog with only title and URL, leaving the other fields empty.
    	audio.removeDialog(3);
    	Audio85692.clearTrackInfo(audio);
    	Audio85692.updateTrackInfoView(audio);
    	
    	audio.trackInfoTitle = item.getTitle();
    	audio.trackInfoArtist = "";
    	audio.trackInfoAlbum = "";
    	audio.trackInfoYear = "";	    	
    	audio.trackInfoShoutcast = "";
    	audio.trackInfoUrl = item.getUrl();
    	
    	Audio85692.prepareTrackInfo(audio);
    	audio.showingTrackInfo = true;
    	audio.showDialog(2);			
	}
}
