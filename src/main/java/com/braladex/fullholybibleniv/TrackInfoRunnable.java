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
        // Shows the info dialog with only title and location; other fields are blanked so earlier
        // track values cannot leak in.
        this.audio.removeDialog(3);
        Audio85720.resetLoadingState(this.audio);
        Audio85720.clearTrackDisplay(this.audio);
        this.audio.trackTitle = this.item.getTitle();
        this.audio.trackArtist = "";
        this.audio.trackAlbum = "";
        this.audio.trackYear = "";
        this.audio.trackComment = "";
        this.audio.trackLocation = this.item.getLocation();
        Audio85720.refreshDisplay(this.audio);
        this.audio.trackInfoShown = true;
        this.audio.showDialog(2);
    }
}
