/*
 * Fills the player's track info fields when details for one item arrive, then swaps dialog 3 for
 * dialog 2. Title and description always come from the item. Artist, album and year come from the
 * returned info, or are blank when it is null.
 */
package com.braladex.fullholybibleniv;

final class AltTrackInfoCallback implements TrackInfoListener2 {

    final Audio85681 player;
    final AudioItem item;

    AltTrackInfoCallback(Audio85681 player, AudioItem item) {
        super();
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        this.player.pendingItem = null;
        this.player.trackInfoTitle = this.item.getTitle();
        if(info != null) {
            this.player.trackInfoArtist = info.getArtist();
            this.player.trackInfoAlbum = info.getAlbum();
            this.player.trackInfoYear = info.getYear();
        }
        else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }

        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        // metadataTask and pendingItem are both cleared before showDialog(2), so no lookup is
        // recorded as running once the dialog opens.
        this.player.metadataTask = null;
        this.player.showDialog(2);
    }
}
