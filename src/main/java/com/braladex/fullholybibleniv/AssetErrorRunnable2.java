/*
 * Fills the Audio85726 player's track-info fields from the AudioItem alone and shows dialog 2,
 * after removing dialog 3 and clearing the player's pending track-info item and task.
 */
package com.braladex.fullholybibleniv;

/**
 * Opens the track-info dialog with only the title and description, leaving every tag field empty.
 */
final class AssetErrorRunnable2 implements Runnable {
    final Audio85726 player;
    final AudioItem item;
    
    AssetErrorRunnable2(final Audio85726 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audio85726.clearTrackInfoItem(this.player);
        Audio85726.clearTrackInfoTask(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        // Each tag field is overwritten with an empty string, so no value from a track shown
        // earlier carries into the dialog.
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        Audio85726.resetTrackInfoScrollY(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
