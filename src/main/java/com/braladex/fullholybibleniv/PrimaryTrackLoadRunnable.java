/*
 * Runs with a loaded track: removes dialog 3, stores item and track through setTrackInfo, then
 * shows dialog 2.
 */
package com.braladex.fullholybibleniv;

final class PrimaryTrackLoadRunnable implements Runnable
{
	final Audio85707 activity;
	final AudioItem item;
	final TrackInfo2 track;
	PrimaryTrackLoadRunnable( Audio85707 thisActivity, AudioItem audioItem, TrackInfo2 result )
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
		// Resetting to 0 makes the scroll runnables restore the top of the view.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog( 2 );
	}
}
