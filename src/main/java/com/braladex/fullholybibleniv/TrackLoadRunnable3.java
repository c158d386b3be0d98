/*
 * Carries an item and its loaded info to the activity. run closes dialog 3, lets setTrackInfo fill
 * the fields, resets the saved scroll offset and shows dialog 2.
 */
package com.braladex.fullholybibleniv;

final class TrackLoadRunnable3 implements Runnable {
    final TrackInfo2 info;

    final AudioItem item;

    final Audio85701 audio;

    TrackLoadRunnable3(Audio85701 audio, AudioItem item, TrackInfo2 info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    /**
     * Closes dialog 3, then fills and shows the track info dialog (2).
     */
    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, info);
        // A zero offset opens the dialog at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
