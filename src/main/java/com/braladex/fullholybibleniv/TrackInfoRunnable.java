package com.braladex.fullholybibleniv;

/**
 * Runnable for track info display
 */
final class TrackInfoRunnable implements Runnable {

    final Audio85720 audio;
    final AudioItem item;

    TrackInfoRunnable(final Audio85720 audioIn, final AudioItem itemIn) {
        this.audio = audioIn;
        this.item = itemIn;
    }

    @Override
    public final void run() {
        // Shows the info dialog with only title and description; other fields are blanked so earlier
        // track values cannot leak in.
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.pendingTask = null;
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
