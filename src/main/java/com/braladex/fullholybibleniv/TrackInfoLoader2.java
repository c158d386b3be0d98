/*
 * Handles fetched track info for Audio85712. It removes dialog 3, fills the title, description,
 * artist, album and year, clears the pending item and task, and shows dialog 2.
 */
package com.braladex.fullholybibleniv;

final class TrackInfoLoader2 implements TrackInfoListener2
{
	final Audio85712 audio;
	final AudioItem item;
	
	TrackInfoLoader2(final Audio85712 a, final AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo ti)
	{
		audio.removeDialog(3);
		audio.pendingItem = null;
		audio.trackInfoTitle = item.getTitle();
		// When the info is null, artist, album and year become empty strings, and the dialog opens
		// anyway.
		if (ti != null)
		{
			audio.trackInfoArtist = ti.getArtist();
			audio.trackInfoAlbum = ti.getAlbum();
			audio.trackInfoYear = ti.getYear();
		}
		else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		// Resetting to 0 opens the new info at the top instead of the previous scroll position.
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoTask = null;
		audio.showDialog(2);
	}
}
