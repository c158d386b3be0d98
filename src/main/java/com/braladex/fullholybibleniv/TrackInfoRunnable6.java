/*
 * Shows dialog 2 using only the track's own title and description. Before that it removes dialog
 * 3, clears the pending item and task, blanks the artist, album, year and shoutcast fields, and
 * resets the info scroll to the top.
 */
package com.braladex.fullholybibleniv;

final class TrackInfoRunnable6 implements Runnable
{
	final AudioItem track;
	final Audio85710 activity;

	TrackInfoRunnable6(Audio85710 activity, AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.pendingTask = null;
		activity.trackInfoTitle = track.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
