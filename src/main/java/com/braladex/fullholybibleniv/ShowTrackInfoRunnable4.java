/*
 * Shows dialog 2 for an item with no fetched details. It drops dialog 3, clears the pending item
 * and info task, and fills the title and description from item, leaving artist, album, year and
 * shoutcast blank.
 */
package com.braladex.fullholybibleniv;

final class ShowTrackInfoRunnable4 implements Runnable
{
	final AudioItem item;
	final Audio85716 audio;

	ShowTrackInfoRunnable4(Audio85716 audio, AudioItem item)
	{
		super();
		this.audio = audio;
		this.item = item;
	}

	public final void run()
	{
		audio.removeDialog(3);
		Audio85716.clearPendingItem(audio);
		Audio85716.clearInfoTask(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio85716.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
