/*
 * Carries an item and its loaded info to an Audio85702 activity. run closes dialog 3, fills the
 * fields through the static setTrackInfo, resets the scroll offset and shows dialog 2.
 */
package com.braladex.fullholybibleniv;

final class TrackLoadRunnableVariant implements Runnable {
    final TrackInfo2 info;

    final AudioItem item;

    final Audio85702 audio;

    TrackLoadRunnableVariant(Audio85702 audio, AudioItem item, TrackInfo2 info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    /**
     * Closes dialog 3, then fills and shows the track info dialog (2).
     */
    public final void run() {
        audio.removeDialog(3);
        Audio85702.setTrackInfo(audio, item, info);
        // A zero offset opens the dialog at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
