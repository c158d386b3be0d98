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
        // Swaps the loading dialog for the track info dialog, then passes the item's URL to
        // access$4100.
        audio.removeDialog(3);
        Audio85740.access$3200(audio, item, trackInfo);
        Audio85740.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio85740.access$4100(audio, item.getUrl());
    }
}
