/*
 * Shows dialog 2 for an item using only its title and description. It first removes dialog 3 and
 * clears the pending item and Audio85712's track-info task.
 */
package com.braladex.fullholybibleniv;

final class TrackLoadRunnable23 implements Runnable
{
	final Audio85712 audio;
	final AudioItem item;
	
	TrackLoadRunnable23(final Audio85712 a, final AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.pendingItem = null;
		audio.trackInfoTask = null;
		audio.trackInfoTitle = item.getTitle();
		// Artist, album, year and the shoutcast field are blanked so values from an earlier track
		// cannot appear.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
