/*
 * Fills Audio85707's track-info fields when metadata for an item arrives, then removes dialog 3
 * and shows dialog 2.
 */
package com.braladex.fullholybibleniv;

final class MetadataLoadListener implements TrackInfoListener2
{
	final Audio85707 activity;
	final AudioItem item;
	MetadataLoadListener( Audio85707 thisActivity, AudioItem audioItem )
	{
		activity = thisActivity;
		item = audioItem;
	}
	
	@Override
	public void onTrackInfo( TrackInfo metadata )
	{
		activity.removeDialog( 3 );
		activity.pendingItem = null;
		
		// Title and description always come from the item, not the metadata.
		activity.trackInfoTitle = item.getTitle();
		
		if( metadata != null )
		{
			// Null metadata leaves artist, album and year as empty strings rather than null.
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		
		// The shoutcast field is always blanked, the scroll offset is reset to 0 and trackInfoTask
		// is cleared before dialog 2 is shown.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog( 2 );
	}
}
