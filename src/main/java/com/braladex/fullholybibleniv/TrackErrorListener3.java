package com.braladex.fullholybibleniv;

/**
 * Track listener that hands track info to the activity and records the URL of certain failures.
 */
final class TrackErrorListener3 implements TrackListener
{
	final Audio85711 audio;
	final AudioItem item;
	
	TrackErrorListener3(final Audio85711 a, final AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	@Override
	public final void onTrackLoaded(final TrackInfo2 ti)
	{
		audio.applyTrackInfo(item, ti);
	}
	
	@Override
	public final void onError(final String u, final int r)
	{
		// Only codes -3 and -1 store the URL in lastBadHtml; every other code is ignored.
		switch (r)
		{
			case -3:
			case -1:
			{
				audio.lastBadHtml = u;
				break;
			}
			default:
				break;
		}
	}
}
