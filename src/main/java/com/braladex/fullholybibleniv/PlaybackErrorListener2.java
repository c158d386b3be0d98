package com.braladex.fullholybibleniv;

final class PlaybackErrorListener2 implements TrackListener
{
	final AudioItem track;
	final Audio85710 activity;

	PlaybackErrorListener2(Audio85710 p1, AudioItem p2)
	{
		activity = p1;
		track = p2;
	}

	@Override
	public final void onTrackLoaded(TrackInfo2 p1)
	{
		activity.showTrackInfo(track, p1);
	}

	@Override
	public final void onError(String p1, int p2)
	{
		// Codes -3 and -1 keep the failing input in lastBadHtml; other codes are ignored.
		switch (p2)
		{
			case -3:
			case -1:
				activity.lastBadHtml = p1;
				break;
			default:
				break;
		}
	}
}
