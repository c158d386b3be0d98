/*
 * Holds an item and its TrackInfo2 until run. setTrackInfo then copies them into audio, the scroll
 * position resets to the top, and showingTrackInfo is set before dialog 2 is shown.
 */
package com.braladex.fullholybibleniv;

/**
 * Runs once item data is ready: swaps progress dialog 3 for info dialog 2.
 */
final class TrackReadyRunnable2
implements Runnable {
    final Audio85697 audio;
    final AudioItem item;
    final TrackInfo2 trackInfo;
    TrackReadyRunnable2(Audio85697 audio, AudioItem audioItem, TrackInfo2 trackInfo2) {
        this.audio = audio;
        this.item = audioItem;
        this.trackInfo = trackInfo2;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio85697.setTrackInfo(this.audio, this.item, this.trackInfo);
        Audio85697.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
