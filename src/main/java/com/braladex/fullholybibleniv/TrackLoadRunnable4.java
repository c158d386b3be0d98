package com.braladex.fullholybibleniv;

/**
 * Applies loaded track info, opens dialog 2 and sets the track title, in that order.
 */
final class TrackLoadRunnable4 implements Runnable {
    TrackLoadRunnable4(final Audio85706 activity, final AudioItem track, final TrackInfo2 trackInfo2) {
        this.activity = activity;
        this.track = track;
        this.trackInfo2 = trackInfo2;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        activity.removeDialog(3);
        activity.applyTrackInfo(track, trackInfo2);
        activity.prepareTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.setTrackTitle(track.getName());
    }

    private final TrackInfo2 trackInfo2;
    private final Audio85706 activity;
    private final AudioItem track;
}
