/*
 * Runnable that opens dialog 2 for one item with only its title and description, after blanking
 * artist, album, year and shoutcast.
 */
package com.braladex.fullholybibleniv;

final class AudioInfoReset implements Runnable {

    final Audio85735 audio;
    final AudioItem item;

    AudioInfoReset(Audio85735 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingAudioItem = null;
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Resetting to 0 means ScrollToPositionRunnable5 later scrolls this item's text to the
        // top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
