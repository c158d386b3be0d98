package com.braladex.fullholybibleniv;

/**
 * Replaces the loading dialog with the info dialog for a track whose info has arrived.
 */
final class AudioStartRunnable implements Runnable {
    final PlaylistActivity audio;
    final AudioItem item;
    final TrackInfo2 callback;

    AudioStartRunnable(PlaylistActivity audio, AudioItem item, TrackInfo2 callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    public final void run() {
        audio.removeDialog(3);
        PlaylistActivity.showPendingTrackInfo(audio, item, callback);
        PlaylistActivity.updateTrackViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // The item URL is checked against the last bad HTML source once the dialog is shown.
        PlaylistActivity.hasNewBadHtml(audio, item.getUrl());
    }
}
