/*
 * Turns fetched metadata for one track into the track-info dialog on an Audio85706. Dialog 3 is
 * removed and the pending item and trackInfoTask are cleared. Title and description come from the
 * track; artist, album and year come from the result, or are empty strings when it is null. The
 * shoutcast text is emptied and the scroll offset reset before dialog 2 opens.
 */
package com.braladex.fullholybibleniv;

final class MetadataListener implements TrackInfoListener2 {
    MetadataListener(final Audio85706 activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTitle = track.getTitle();
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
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
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

    private final Audio85706 activity;
    private final AudioItem track;
    
}
