package com.braladex.fullholybibleniv;

/**
 * Shows the track info dialog with only the title and description filled in, for
 * tracks without further metadata.
 */
final class MissingTrackInfoRunnable implements Runnable {
    final Audio85738 activity;
    final AudioItem item;

    MissingTrackInfoRunnable(Audio85738 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        // Same sequence as a lookup with null metadata: loading dialog removed, fields reset to
        // empty, title and description taken from the item.

        activity.removeDialog(3);
        activity.pendingTrack = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
