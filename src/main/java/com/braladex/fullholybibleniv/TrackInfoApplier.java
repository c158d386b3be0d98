/*
 * Opens the track info dialog using only the item's own title and description, after closing
 * dialog 3 and clearing the pending lookup state. Artist, album, year and the Shoutcast field are
 * always blanked, because no lookup result is passed in.
 */
package com.braladex.fullholybibleniv;

final class TrackInfoApplier implements java.lang.Runnable {

    final Audio85680 player;
    final AudioItem item;

    TrackInfoApplier(Audio85680 player, AudioItem item) {
        super();
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.pendingItem = null;
        this.player.metadataTask = null;
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        this.player.trackInfoScrollY = 0;
        // showingTrackInfo is set before showDialog(2), so the flag already holds when the dialog
        // opens.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
