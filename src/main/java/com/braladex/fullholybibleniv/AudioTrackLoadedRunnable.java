package com.braladex.fullholybibleniv;

/**
 * Shows the track info dialog using only the item's title and extra text. All metadata fields are
 * blanked.
 */
final class AudioTrackLoadedRunnable implements Runnable {
    final Audio85739 audio;
    final AudioItem item;

    AudioTrackLoadedRunnable(Audio85739 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // The loading dialog is removed first, and then dialog 2 opens with the empty fields.
        audio.removeDialog(3);
        Audio85739.access$5000(audio);
        Audio85739.access$5300(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoExtra = item.getExtra();
        Audio85739.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
