package com.braladex.fullholybibleniv;

/**
 * Fallback path: shows the track-info dialog with only title and description.
 */
final class TrackInfoRunnable6 implements Runnable
{
	final AudioItem track;
	final Audio85710 activity;

	TrackInfoRunnable6(Audio85710 p1, AudioItem p2)
	{
		activity = p1;
		track = p2;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audio85710.access$5000(activity);
		Audio85710.access$5300(activity);
		activity.trackInfoTitle = track.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoExtra = track.getDescription();
		Audio85710.access$4600(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
