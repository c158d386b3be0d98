package com.braladex.fullholybibleniv;

/**
 * Shows the track info dialog for a track whose info has been loaded.
 */
final class TrackLoadedRunnable implements Runnable {
    final Audio85739 activity;
    final AudioItem item;
    final TrackInfo2 track;

    TrackLoadedRunnable(Audio85739 activity, AudioItem item, TrackInfo2 track) {
        this.activity = activity;
        this.item = item;
        this.track = track;
    }

    @Override
    public void run() {
        // The loading dialog goes first; the info is applied and the scroll reset before dialog
        // 2 opens.
        activity.removeDialog(3);
        Audio85739.applyTrackInfo(activity, item, track);
        Audio85739.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);

    }
}
