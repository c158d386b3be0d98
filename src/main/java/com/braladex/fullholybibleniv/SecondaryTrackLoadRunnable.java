/*
 * Runs on Audio85708 with a loaded track: removes dialog 3, stores item and track through
 * setTrackInfo, then shows dialog 2.
 */
package com.braladex.fullholybibleniv;

final class SecondaryTrackLoadRunnable implements Runnable
{
	final Audio85708 activity;
	final AudioItem item;
	final TrackInfo2 track;
	SecondaryTrackLoadRunnable( Audio85708 thisActivity, AudioItem audioItem, TrackInfo2 result )
	{
		activity = thisActivity;
		item = audioItem;
		track = result;
	}
	
	@Override
	public void run()
	{
		activity.removeDialog( 3 );
		activity.setTrackInfo( item, track );
		// The scroll offset is reset to 0 so the track info opens at the top, and showingTrackInfo
		// is set before dialog 2 is shown.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog( 2 );
	}
}
