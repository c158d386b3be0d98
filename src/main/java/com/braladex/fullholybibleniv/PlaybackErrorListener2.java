/*
 * Forwards a loaded track's info to the activity for display, and keeps the html of selected
 * errors.
 */
package com.braladex.fullholybibleniv;

final class PlaybackErrorListener2 implements TrackListener
{
	final AudioItem track;
	final Audio85710 activity;

	PlaybackErrorListener2(Audio85710 activity, AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void onTrackLoaded(TrackInfo2 info)
	{
		activity.showTrackInfo(track, info);
	}

	@Override
	public final void onError(String html, int errorCode)
	{
		switch (errorCode)
		{
			// Only codes -3 and -1 store the html in lastBadHtml; every other code is dropped.
			case -3:
			case -1:
				activity.lastBadHtml = html;
				break;
			default:
				break;
		}
	}
}
