/*
 * Removes dialog 3, fills the track-info fields from the item and loaded info through
 * setTrackInfo, resets the saved scroll to the top and shows dialog 2.
 */
package com.braladex.fullholybibleniv;

/**
 * Shows the loaded track info.
 */
final class ShowTrackRunnable4
implements Runnable {
    final Audio85718 audio;
    final AudioItem item;
    final TrackInfo2 info;

    ShowTrackRunnable4(Audio85718 audio, AudioItem item, TrackInfo2 info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.info);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
