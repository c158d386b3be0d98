package com.braladex.fullholybibleniv;

/**
 * Opens the track-info dialog with only the title and URL, leaving every tag field empty.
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
        // Dialog 3 is removed first so the two dialogs never show at once.
        this.player.removeDialog(3);
        Audio85725.access$5000(this.player);
        Audio85725.access$5300(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoUrl = this.item.getUrl();
        Audio85725.access$4600(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
