/*
 * Shows the track info dialog. It removes dialog 3, stores the track and its result on the
 * activity, resets the info scroll to the top, sets showingTrackInfo and shows dialog 2.
 */
package com.braladex.fullholybibleniv;

final class PlayTrackRunnable3 implements Runnable
{
	final AudioItem track;
	final TrackInfo2 result;
	final Audio85710 activity;

	PlayTrackRunnable3(Audio85710 activity, AudioItem track, TrackInfo2 result)
	{
		this.activity = activity;
		this.track = track;
		this.result = result;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.setTrackInfo(track, result);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
