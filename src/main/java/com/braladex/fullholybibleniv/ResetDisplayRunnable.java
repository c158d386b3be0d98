/*
 * Shows dialog 2 for an item without fetched metadata: the title and description come from the
 * item, and the artist, album, year and shoutcast fields are blanked.
 */
package com.braladex.fullholybibleniv;

final class ResetDisplayRunnable implements Runnable
{
	final Audio85707 activity;
	final AudioItem item;
	ResetDisplayRunnable( Audio85707 thisActivity,
			AudioItem audioItem )
	{
		activity = thisActivity;
		item = audioItem;
	}
	
	@Override
	public void run()
	{
		// Dialog 3, pendingItem and trackInfoTask are cleared first, as on the metadata path, so
		// no load is left pending.
		activity.removeDialog( 3 );
		activity.pendingItem = null;
		activity.trackInfoTask = null;
		
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog( 2 );
	}
}
