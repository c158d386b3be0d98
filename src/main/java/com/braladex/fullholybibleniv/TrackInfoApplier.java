package com.braladex.fullholybibleniv;

/**
 * Shows track info with only the title and details, clearing every other field.
 */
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
        // The loading dialog is removed before the info dialog is shown.
        this.player.removeDialog(3);
        Audio85680.access$5000(this.player);
        Audio85680.access$5300(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoExtra = this.item.getDetails();
        Audio85680.access$4600(this.player);
        // showingTrackInfo is set to true before the dialog is opened.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
