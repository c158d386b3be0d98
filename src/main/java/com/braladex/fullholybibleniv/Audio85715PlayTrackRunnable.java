/*
 * Takes a loaded TrackInfo2 for one AudioItem, closes dialog 3, hands both to setTrackInfo, resets
 * the saved scroll and then opens dialog 2.
 */
package com.braladex.fullholybibleniv;

final class Audio85715PlayTrackRunnable implements Runnable {
    final Audio85715 activity;
    final AudioItem item;
    final TrackInfo2 trackInfo;

    Audio85715PlayTrackRunnable(Audio85715 audio85715, AudioItem audioItem, TrackInfo2 trackInfo) {
        this.activity = audio85715;
        this.item = audioItem;
        this.trackInfo = trackInfo;
    }

    @Override
    public final void run() {
        // Fills the track fields from the received info and opens the info dialog.
        this.activity.removeDialog(3);
        Audio85715.setTrackInfo(this.activity, this.item, this.trackInfo);
        // The scroll reset comes before showDialog(2), since the scroll runnable reads
        // trackInfoScrollY once the dialog exists.
        Audio85715.resetTrackInfoScroll(this.activity);
        // The flag is already true when dialog 2 is built and shown.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
