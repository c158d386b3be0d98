package com.braladex.fullholybibleniv;

/**
 * Shows the track info dialog from the track's own title and description, with every metadata
 * field left empty.
 */
final class LegacyTrackReloadTask implements Runnable {
    LegacyTrackReloadTask(final Audio85705 activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public void run() {
        // The pending task is cleared before the fields are set here, the reverse of the metadata
        // listener's order.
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

    private final Audio85705 activity;
    private final AudioItem track;
}
