package com.braladex.fullholybibleniv;

/**
 * Shows track info built from only the title and extra text, with the other fields blank.
 */
final class AudioTrackLoadedRunnable2 implements Runnable {
    final Audio85740 audio;
    final AudioItem item;

    AudioTrackLoadedRunnable2(Audio85740 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio85740.access$5000(audio);
        Audio85740.access$5300(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoExtra = item.getExtra();
        Audio85740.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
