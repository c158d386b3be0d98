package com.braladex.fullholybibleniv;

/**
 * Shows the info dialog with only the title and URL filled, and artist, album and year left empty.
 */
final class TrackLoadRunnable5 implements Runnable
{
	final Audio85711 audio;
	final AudioItem item;
	
	TrackLoadRunnable5(final Audio85711 a, final AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Audio85711.resetTrackInfo(audio);
		Audio85711.updateTrackInfoState(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoUrl = item.getUrl();
		Audio85711.refreshTrackInfo(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
