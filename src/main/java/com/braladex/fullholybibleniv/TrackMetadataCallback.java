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
    public final void onMetadataLoaded(TrackInfo info) {
        // Removes the loading dialog first, so it is gone before the info dialog (id 2) is shown.
        activity.removeDialog(3);
        activity.clearLoadingState();

        activity.trackInfoTitle = item.title();
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // instead of left from the previous track.
        if (info != null) {
            activity.trackInfoArtist = info.artist();
            activity.trackInfoAlbum = info.album();
            activity.trackInfoYear = info.year();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.url();

        // The views are refreshed before the dialog opens, so it shows the new values rather than
        // the previous track's.
        activity.refreshTrackViews();
        activity.showingTrackInfo = true;
        activity.updateTrackPanel();
        activity.showDialog(2);
    }
}
