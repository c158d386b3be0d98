/*
 * Passes each loaded track, with the AudioItem given at construction, to Audio85707.showTrackInfo;
 * on error it only records the failing URL.
 */
package com.braladex.fullholybibleniv;

final class CacheItemLoadListener implements TrackListener
{
	final Audio85707 activity;
	final AudioItem item;
	CacheItemLoadListener( Audio85707 thisActivity, AudioItem audioItem )
	{
		activity = thisActivity;
		item = audioItem;
	}
	
	@Override
	public void onTrackLoaded( TrackInfo2 track )
	{
		activity.showTrackInfo( item, track );
	}

	@Override
	public void onError( String url, int libraryError )
	{
		// Only error codes -3 and -1 store the URL in lastTrackHtml; any other code is ignored.
		if( libraryError == -3 || libraryError == -1 )
		{
			activity.lastTrackHtml = url;
		}
	}
}
