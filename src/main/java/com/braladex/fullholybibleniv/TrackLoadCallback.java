/*
 * Receives a track's tags for the Audio85726 player. Stores them, with the item's title and
 * description, in the player's track info fields, and replaces dialog 3 with dialog 2.
 */
package com.braladex.fullholybibleniv;

final class TrackLoadCallback implements TrackInfoListener2 {
    final Audio85726 player;
    final AudioItem item;
    
    TrackLoadCallback(final Audio85726 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.player.removeDialog(3);
        Audio85726.clearTrackInfoItem(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        // Null tags, which could not be read, show as empty strings, while a single tag the track
        // lacks stays null.
        if (trackInfo != null) {
            this.player.trackInfoArtist = trackInfo.getArtist();
            this.player.trackInfoAlbum = trackInfo.getAlbum();
            this.player.trackInfoYear = trackInfo.getYear();
        }
        else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        // Tags carry no stream statistics.
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        Audio85726.resetTrackInfoScrollY(this.player);
        this.player.showingTrackInfo = true;
        Audio85726.clearTrackInfoTask(this.player);
        this.player.showDialog(2);
    }
}
