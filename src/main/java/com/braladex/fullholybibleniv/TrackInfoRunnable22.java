package com.braladex.fullholybibleniv;

/**
 * Fallback that opens the info dialog with only the item's title and path, leaving artist, album
 * and year blank.
 */
final class TrackInfoRunnable22
implements Runnable {
    final Audio85697 audio;
    final AudioItem item;
    TrackInfoRunnable22(Audio85697 audio2, AudioItem audioItem) {
        this.audio = audio2;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio85697.access$5000(this.audio);
        Audio85697.access$5300(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoPath = this.item.getPath();
        Audio85697.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
