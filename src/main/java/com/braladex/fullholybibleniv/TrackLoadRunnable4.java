/*
 * Removes the loading dialog 3 and passes the track and its TrackInfo2 to setTrackInfo. It then
 * resets the scroll offset to the top and sets showingTrackInfo before dialog 2 is shown.
 */
package com.braladex.fullholybibleniv;

/**
 * Applies loaded track info and opens dialog 2, in that order.
 */
final class TrackLoadRunnable4 implements Runnable {
    TrackLoadRunnable4(final Audio85706 activity, final AudioItem track, final TrackInfo2 trackInfo2) {
        this.activity = activity;
        this.track = track;
        this.trackInfo2 = trackInfo2;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(track, trackInfo2);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final TrackInfo2 trackInfo2;
    private final Audio85706 activity;
    private final AudioItem track;
}
