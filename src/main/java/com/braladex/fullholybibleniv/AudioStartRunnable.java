/*
 * Runnable that swaps dialog 3 for dialog 2 after loading the given item and callback into the
 * track info state through Audio85736.setTrackInfo.
 */
package com.braladex.fullholybibleniv;

final class AudioStartRunnable implements Runnable {
    final Audio85736 audio;
    final AudioItem item;
    final TrackInfo2 callback;

    AudioStartRunnable(Audio85736 audio, AudioItem item, TrackInfo2 callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    public final void run() {
        audio.removeDialog(3);
        Audio85736.setTrackInfo(audio, item, callback);
        // Scroll is reset after the fields are set and before showDialog.
        Audio85736.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
