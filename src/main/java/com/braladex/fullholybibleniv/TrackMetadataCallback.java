package com.braladex.fullholybibleniv;

/**
 * Receives the result of a track metadata lookup, fills the track info fields
 * of the activity (empty when nothing was found) and shows the info dialog.
 */
final class TrackMetadataCallback implements TrackInfoListener2 {
    final Audio85738 activity;
    final AudioItem item;

    TrackMetadataCallback(Audio85738 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Removes the loading dialog first, so it is gone before the info dialog (id 2) is shown.
        activity.removeDialog(3);
        activity.pendingTrack = null;

        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // instead of left from the previous track.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        // The dialog opens scrolled to the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;

        activity.showDialog(2);
    }
}
