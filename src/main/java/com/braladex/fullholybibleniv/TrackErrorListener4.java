/*
 * Passes a loaded track's info to postTrackInfo. On error codes -3 or -1 it records newUrl in
 * lastBadHtml; other codes are ignored.
 */
package com.braladex.fullholybibleniv;

final class TrackErrorListener4 implements TrackListener
{
	final AudioItem item;
	final Audio85716 audio;

	TrackErrorListener4(Audio85716 audio, AudioItem item)
	{
		super();
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(TrackInfo2 info)
	{
		Audio85716.postTrackInfo(audio, item, info);
	}

	@Override
	public final void onError(String newUrl, int what)
	{
		switch(what)
		{
		default:
			break;

		// Only codes -3 and -1 mark the track as failed.
		case -3: 
		case -1: 
			audio.lastBadHtml = newUrl;
			break;
		}
	}
}
