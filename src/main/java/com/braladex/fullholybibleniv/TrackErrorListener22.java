/*
 * Receives the track-load result for one item. Success shows that item's info in Audio85712, and
 * codes -3 and -1 store the failing URL.
 */
package com.braladex.fullholybibleniv;

final class TrackErrorListener22 implements TrackListener
{
	final Audio85712 audio;
	final AudioItem item;
	
	TrackErrorListener22(final Audio85712 a, final AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	@Override
	public final void onTrackLoaded(final TrackInfo2 ti)
	{
		// Pairs the loaded info with the item captured at construction, not with whatever item is
		// current now.
		audio.showTrackInfo(item, ti);
	}
	
	@Override
	public final void onError(final String u, final int r)
	{
		// Only codes -3 and -1 record the URL in lastHtml.
		switch (r)
		{
			case -3:
			case -1:
			{
				audio.lastHtml = u;
				break;
			}
			default:
				break;
		}
	}
}
