package com.braladex.fullholybibleniv;

final class TrackInfoCallback14 implements TrackInfoListener2
{
	final AudioItem track;
	final Audio85710 activity;

	TrackInfoCallback14(Audio85710 p1, AudioItem p2)
	{
		activity = p1;
		track = p2;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo p1)
	{
		activity.removeDialog(3);
		Audio85710.access$5000(activity);

		activity.trackInfoTitle = track.getTitle();
		// A null info result leaves artist, album and year empty, while title and description
		// still come from the track.
		if (p1 != null)
		{
			activity.trackInfoArtist = p1.getArtist();
			activity.trackInfoAlbum = p1.getAlbum();
			activity.trackInfoYear = p1.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Always cleared, since this info source gives no such value.
		activity.trackInfoShoutcast = "";

		activity.trackInfoExtra = track.getDescription();

		Audio85710.access$4600(activity);

		activity.showingTrackInfo = true;
		// The flag is set before showDialog(2) so the dialog is built as track info.
		Audio85710.access$5300(activity);
		activity.showDialog(2);
	}
}
