/*
 * Shows the track-info dialog with only the item's own title and description: it removes dialog 3,
 * drops the fetch task and pending item, blanks artist, album, year and shoutcast, scrolls back to
 * the top and shows dialog 2.
 */
package com.braladex.fullholybibleniv;

final class PlayTrackRunnable22
implements Runnable {
    final Audio85718 audio;
    final AudioItem item;

    PlayTrackRunnable22(Audio85718 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        this.audio.removeDialog(3);
        this.audio.gettingTrackItem = null;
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
