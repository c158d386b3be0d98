/*
 * Opens dialog 2 for an item without fetched metadata. It removes dialog 3, clears the pending
 * item and the task, and takes the title and description from the item. It blanks artist, album,
 * year and shoutcast, resets the scroll and sets showingTrackInfo.
 */
package com.braladex.fullholybibleniv;

final class TrackInfoRunnable22
implements Runnable {
    final Audio85697 audio;
    final AudioItem item;
    TrackInfoRunnable22(Audio85697 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio85697.clearPendingTrackInfoItem(this.audio);
        Audio85697.clearTrackInfoTask(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio85697.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
