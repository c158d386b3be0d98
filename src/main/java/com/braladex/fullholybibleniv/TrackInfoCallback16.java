/*
 * Fills the track info fields once lookup finishes, then shows dialog 2. Title and description
 * come from item; artist, album and year come from info, or are blank when info is null; shoutcast
 * is always blank. The pending item is cleared first and the info task just before the dialog is
 * shown.
 */
package com.braladex.fullholybibleniv;

final class TrackInfoCallback16 implements TrackInfoListener2
{
	final AudioItem item;
	final Audio85716 audio;

	TrackInfoCallback16(Audio85716 audio, AudioItem item)
	{
		super();
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		audio.removeDialog(3);
		Audio85716.clearPendingItem(audio);
		audio.trackInfoTitle = item.getTitle();
		if(info != null)
		{
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		} else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio85716.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		Audio85716.clearInfoTask(audio);
		audio.showDialog(2);
	}
}
