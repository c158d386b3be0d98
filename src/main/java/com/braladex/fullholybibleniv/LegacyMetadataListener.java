/*
 * Turns fetched metadata for one track into the track-info dialog. The loading dialog 3 is removed
 * and the pending item and task are cleared. Title and description come from the track; artist,
 * album and year come from the result, or are empty strings when it is null. The shoutcast text is
 * emptied and the scroll offset reset to the top before dialog 2 opens.
 */
package com.braladex.fullholybibleniv;

final class LegacyMetadataListener implements TrackInfoListener2 {
    LegacyMetadataListener(final Audio85705 activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public void onTrackInfo(final TrackInfo trackInfo2) {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTitle = track.getTitle();
        if (trackInfo2 != null) {
            activity.trackInfoArtist = trackInfo2.getArtist();
            activity.trackInfoAlbum = trackInfo2.getAlbum();
            activity.trackInfoYear = trackInfo2.getYear();
        }
        else {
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

    private final Audio85705 activity;
    private final AudioItem track;
}
