/*
 * Runs once track details have loaded, swapping dialog 3 for dialog 2 to show them.
 */
package com.braladex.fullholybibleniv;

final class TrackLoadedRunnable2
implements Runnable {
    final Audio85686 audio;
    final AudioItem item;
    final TrackInfo2 track;

    TrackLoadedRunnable2(Audio85686 audio, AudioItem audioItem, TrackInfo2 trackInfo2) {
        this.audio = audio;
        this.item = audioItem;
        this.track = trackInfo2;
    }

    public final void run() {
        // Dialog 3 is removed before the details are applied and dialog 2 is shown.
        this.audio.removeDialog(3);
        this.audio.applyTrackInfo(this.item, this.track);
        // Each newly shown track's details start scrolled to the top.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
