package com.braladex.fullholybibleniv;

/**
 * Runnable to prepare track and show info dialog
 */
final class PrepareTrackRunnable implements Runnable {

    final Audio85720 audio;
    final AudioItem item;
    final TrackInfo2 callback;

    PrepareTrackRunnable(final Audio85720 audioIn, final AudioItem itemIn, final TrackInfo2 callbackIn) {
        this.audio = audioIn;
        this.item = itemIn;
        this.callback = callbackIn;
    }

    @Override
    public final void run() {
        // Dialog 3 is dismissed before dialog 2 opens, so the two never show together.
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.callback);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
