/*
 * Opens the track-info dialog using only what the track itself carries. Dialog 3 is removed and
 * the pending item cleared; title and description come from the track. Artist, album, year and
 * shoutcast text are blanked and the scroll offset reset before dialog 2 is shown.
 */
package com.braladex.fullholybibleniv;

final class TrackReloadTask implements Runnable {
    TrackReloadTask(final Audio85706 activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        activity.pendingItem = null;
        // The pending task is cleared before the fields are filled.
        activity.trackInfoTask = null;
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

    private final Audio85706 activity;
    private final AudioItem track;
}
