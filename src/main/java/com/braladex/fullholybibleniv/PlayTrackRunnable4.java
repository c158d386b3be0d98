/*
 * Fills the Audio85717 track-info fields from the item alone, using its title and description and
 * blanking artist, album, year and shoutcast, after removing dialog 3 and clearing the pending
 * item and task; it then resets the scroll and shows dialog 2.
 */
package com.braladex.fullholybibleniv;

final class PlayTrackRunnable4
implements Runnable {
    final Audio85717 audio;
    final AudioItem item;

    PlayTrackRunnable4(Audio85717 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        this.audio.removeDialog(3);
        Audio85717.clearPendingItem(this.audio);
        Audio85717.clearInfoTask(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio85717.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
