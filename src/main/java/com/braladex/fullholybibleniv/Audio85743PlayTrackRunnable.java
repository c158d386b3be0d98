/*
 * Removes progress dialog 3 and hands the item and its loaded info to setTrackInfo. It then resets
 * the scroll offset to the top, marks the dialog as showing and opens dialog 2, in that order.
 */
package com.braladex.fullholybibleniv;

/**
 * Runs once track info is ready: shows the info dialog.
 */
final class Audio85743PlayTrackRunnable implements Runnable {
    final AudioItem item;
    final TrackInfo2 trackInfo;
    final Audio85743 audio;

    Audio85743PlayTrackRunnable(Audio85743 activity, AudioItem item, TrackInfo2 trackInfo) {
        audio = activity;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, trackInfo);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
