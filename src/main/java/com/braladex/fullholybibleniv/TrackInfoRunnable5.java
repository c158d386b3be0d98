/*
 * Opens dialog 2 for an item without fetched metadata. It removes dialog 3, clears
 * gettingTrackInfoItem and trackInfoTask, and takes the title and description from the item. It
 * blanks artist, album, year and shoutcast, scrolls to 0 and sets showingTrackInfo.
 */
package com.braladex.fullholybibleniv;

final class TrackInfoRunnable5
implements Runnable {
    final Audio85696 audio;
    final AudioItem item;
    TrackInfoRunnable5(Audio85696 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.gettingTrackInfoItem = null;
        this.audio.trackInfoTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
