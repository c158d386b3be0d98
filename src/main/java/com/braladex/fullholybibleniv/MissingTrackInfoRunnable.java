package com.braladex.fullholybibleniv;

/**
 * Shows the track info dialog with only the title and url filled in, for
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
        // empty, title and url taken from the item.
        activity.removeDialog(3);
        activity.clearLoadingState();
        activity.updateTrackPanel();
        activity.trackInfoTitle = item.title();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.url();
        activity.refreshTrackViews();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
