/*
 * Replaces dialog 3 with dialog 2. Before showing it, the track's details are stored on the
 * activity through setTrackInfo and the showingTrackInfo flag is set.
 */
package com.braladex.fullholybibleniv;

/**
 * Shows the track info dialog for a resolved track.
 */
class TrackLoadRunnable2 implements Runnable {
    
    private final Audio85741 activity;
    private final AudioItem item;
    private final TrackInfo2 track;
    
    TrackLoadRunnable2(Audio85741 activity, AudioItem item, TrackInfo2 track) {
        this.activity = activity;
        this.item = item;
        this.track = track;
    }
    
    @Override
    public void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, track);
        // trackInfoScrollY is zeroed so that any later scroll restore that reads it starts at the
        // top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);

    }
}
