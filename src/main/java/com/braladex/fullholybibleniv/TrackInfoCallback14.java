/*
 * Fills the activity's track info fields when the info arrives, then shows dialog 2 in place of
 * dialog 3. Title and description always come from the track, the shoutcast field is always
 * emptied, and the pending item and task are cleared.
 */
package com.braladex.fullholybibleniv;

final class TrackInfoCallback14 implements TrackInfoListener2
{
	final AudioItem track;
	final Audio85710 activity;

	TrackInfoCallback14(Audio85710 activity, AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		activity.removeDialog(3);
		activity.pendingItem = null;

		activity.trackInfoTitle = track.getTitle();
		// A null info blanks artist, album and year so values from an earlier track do not linger.
		if (info != null)
		{
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";

		activity.trackInfoDescription = track.getDescription();

		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		activity.pendingTask = null;
		activity.showDialog(2);
	}
}
