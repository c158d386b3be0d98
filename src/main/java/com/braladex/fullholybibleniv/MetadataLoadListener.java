package com.braladex.fullholybibleniv;

/**
 * Fills track-info fields from loaded metadata, using blank artist, album and year when metadata
 * is null.
 */
final class MetadataLoadListener implements TrackListenerInfo
{
	final Audio85707 activity;
	final AudioItem item;
	MetadataLoadListener( Audio85707 thisActivity, AudioItem audioItem )
	{
		activity = thisActivity;
		item = audioItem;
	}
	
	@Override
	public void onMetadataLoaded( TrackInfo metadata )
	{
		activity.removeDialog( 3 );
		activity.dismissTrackInfo();
		
		// Title and comment always come from the item, not the metadata.
		activity.trackInfoTitle = item.getTitle();
		
		if( metadata != null )
		{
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
		
		activity.trackInfoShoutcast = "";
		activity.trackInfoComment = item.getComment();
		activity.populateTrackInfoFields();
		activity.showingTrackInfo = true;
		activity.updateListItem();
		activity.showDialog( 2 );
	}
}
