/*
 * Fills the activity's track info fields from a finished lookup and opens dialog 2, after closing
 * loading dialog 3 and clearing the pending item.
 */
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
    public final void onTrackInfo(final TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year blanked so values from
        // an earlier track cannot remain.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // This field is always blanked, and title and description always come from the item, not
        // from the lookup.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // The saved scroll is reset so the new dialog opens at the top, because the scroll restore
        // reads this field.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // The pending task is cleared after the refresh and before dialog 2 opens.
        this.audio.pendingTask = null;
        this.audio.showDialog(2);
    }
}
