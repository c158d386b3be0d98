/*
 * Runnable that closes dialog 3 and clears the pending item and loading task. It then opens dialog
 * 2 with artist, album, year and shoutcast blanked.
 */
package com.braladex.fullholybibleniv;

// Shows the track info dialog with only the item's own title and source
final class TrackStartRunnable implements Runnable {

    final Audio85736 audio;
    final AudioItem item;

    TrackStartRunnable(Audio85736 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        audio.removeDialog(3);
        Audio85736.clearPendingItem(audio);
        Audio85736.clearLoadingTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Reset before showDialog, so no earlier scroll offset carries into this item's dialog.
        Audio85736.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
