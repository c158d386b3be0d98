package com.braladex.fullholybibleniv;

/**
 * Callback for track info received during initConnect
 */
final class TrackInfoCallback implements TrackInfoListener2 {

    final Audio85720 audio;
    final AudioItem item;

    TrackInfoCallback(final Audio85720 audioIn, final AudioItem itemIn) {
        this.audio = audioIn;
        this.item = itemIn;
    }

    @Override
    public final void onTrackInfoReceived(final TrackInfo info) {
        // Clears the loading dialog before showing the info dialog; a null info leaves artist,
        // album and year empty instead of stale.
        this.audio.removeDialog(3);
        Audio85720.resetLoadingState(this.audio);
        this.audio.trackTitle = this.item.getTitle();
        if (info != null) {
            this.audio.trackArtist = info.getArtist();
            this.audio.trackAlbum = info.getAlbum();
            this.audio.trackYear = info.getYear();
        } else {
            this.audio.trackArtist = "";
            this.audio.trackAlbum = "";
            this.audio.trackYear = "";
        }
        this.audio.trackComment = "";
        this.audio.trackLocation = this.item.getLocation();
        Audio85720.refreshDisplay(this.audio);
        this.audio.trackInfoShown = true;
        // Display state is cleared after the refresh and before dialog 2 opens.
        Audio85720.clearTrackDisplay(this.audio);
        this.audio.showDialog(2);
    }
}
