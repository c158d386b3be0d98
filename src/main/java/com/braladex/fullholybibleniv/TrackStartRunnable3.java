/*
 * Swaps dialog 3 for dialog 2. Before showing it, it applies the given stream info for item,
 * resets the info scroll and sets showingTrackInfo.
 */
package com.braladex.fullholybibleniv;

/**
 * Shows the track info dialog from known info.
 */
final class TrackStartRunnable3 implements Runnable
{
	final AudioItem item;
	final TrackInfo2 info;
	final Audio85716 audio;

	TrackStartRunnable3(Audio85716 audio, AudioItem item, TrackInfo2 info)
	{
		super();
		this.audio = audio;
		this.item = item;
		this.info = info;
	}

	public final void run()
	{
		audio.removeDialog(3);
		Audio85716.applyStreamInfo(audio, item, info);
		Audio85716.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
