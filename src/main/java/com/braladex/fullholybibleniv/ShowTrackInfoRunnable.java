/*
 * Fills Audio85725's track-info fields from the list item alone. It clears the pending item and
 * task so no fetch counts as running, then opens dialog 2 in place of loading dialog 3.
 */
package com.braladex.fullholybibleniv;

/**
 * Opens the track-info dialog with only the title and description, leaving every tag field empty.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Audio85725 player;
    final AudioItem item;
    
    ShowTrackInfoRunnable(final Audio85725 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.pendingItem = null;
        this.player.trackInfoTask = null;
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        // The scroll offset goes back to the top so the dialog does not keep an earlier item's
        // position.
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
