/*
 * Opens dialog 2 for an item with only its title and description, after removing dialog 3 and
 * clearing Audio85711's pending item and task.
 */
package com.braladex.fullholybibleniv;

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
		audio.pendingItem = null;
		audio.pendingTask = null;
		audio.trackInfoTitle = item.getTitle();
		// The remaining fields are emptied so nothing from a previously shown track carries over
		// into this dialog.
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
