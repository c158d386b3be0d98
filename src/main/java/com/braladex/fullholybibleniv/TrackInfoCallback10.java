/*
 * Receives loaded track info for an item and fills the screen's track-info fields before showing
 * dialog 2. When no info arrives, the artist, album and year fields are blanked.
 */
package com.braladex.fullholybibleniv;

final class TrackInfoCallback10
implements TrackInfoListener2 {
    final Audio85686 audio;
    final AudioItem item;

    TrackInfoCallback10(Audio85686 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with the title and description taken from the
        // item.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // The stream field is always blank on this path.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // The task is cleared before the dialog is shown, so the cancel listener no longer finds
        // one running.
        this.audio.infoTask = null;
        this.audio.showDialog(2);
    }
}
