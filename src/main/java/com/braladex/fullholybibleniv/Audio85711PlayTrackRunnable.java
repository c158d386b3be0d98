/*
 * Replaces dialog 3 with dialog 2. It applies the fetched stream metadata to the activity, scrolls
 * the info back to the top and flags the track info as showing.
 */
package com.braladex.fullholybibleniv;

final class Audio85711PlayTrackRunnable implements Runnable
{
	final AudioItem track;
	final TrackInfo2 result;
	final Audio85711 activity;

	Audio85711PlayTrackRunnable(Audio85711 activity, AudioItem track, TrackInfo2 result)
	{
		this.activity = activity;
		this.track = track;
		this.result = result;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.applyStreamMetadata(track, result);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
