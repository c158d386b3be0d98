/*
 * Handles fetched track info. It removes dialog 3, copies the item's title and description and the
 * info's artist, album and year into Audio85711, clears the pending item and task, and then shows
 * dialog 2.
 */
package com.braladex.fullholybibleniv;

final class TrackInfoLoader implements TrackInfoListener2
{
	final Audio85711 audio;
	final AudioItem item;
	
	TrackInfoLoader(final Audio85711 a, final AudioItem i)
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
		// A null result still opens the dialog, with empty artist, album and year.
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
		// The offset is reset so new info opens scrolled to the top rather than where the last
		// view left off.
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.pendingTask = null;
		audio.showDialog(2);
	}
}
