package com.braladex.fullholybibleniv;

/**
 * Fills track info and swaps the loading dialog for the info dialog.
 */
final class TrackStartRunnable2 implements Runnable
{
	final Audio85712 audio;
	final AudioItem item;
	final TrackInfo2 info;
	
	TrackStartRunnable2(final Audio85712 a, final AudioItem t, final TrackInfo2 i)
	{
		audio = a;
		item = t;
		info = i;
	}
	
	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.setTrackInfo(item, info);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
