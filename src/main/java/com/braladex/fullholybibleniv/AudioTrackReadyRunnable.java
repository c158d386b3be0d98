/*
 * Carries an item and its fetched metadata to an Audio85740 screen; when run, it fills the fields
 * through setTrackInfo and then opens the track info dialog.
 */
package com.braladex.fullholybibleniv;

final class AudioTrackReadyRunnable implements Runnable {
    final Audio85740 audio;
    final AudioItem item;
    final TrackInfo2 trackInfo;

    AudioTrackReadyRunnable(Audio85740 audio, AudioItem audioItem, TrackInfo2 trackInfo) {
        this.audio = audio;
        this.item = audioItem;
        this.trackInfo = trackInfo;
    }

    @Override
    public final void run() {
        // Swaps the loading dialog for the track info dialog.
        audio.removeDialog(3);
        // The fields and the scroll offset are set before showDialog(2), so the dialog opens with
        // this track's data.
        Audio85740.setTrackInfo(audio, item, trackInfo);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);

    }
}
