/*
 * Shows the track-info dialog for an item using only its title and description. The artist, album,
 * year and stream fields are blanked.
 */
package com.braladex.fullholybibleniv;

final class ShowTrackRunnable3
implements Runnable {
    final Audio85686 audio;
    final AudioItem item;

    ShowTrackRunnable3(Audio85686 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    public final void run() {
        this.audio.removeDialog(3);
        // Clearing the pending item and task means a later cancel of the loading dialog has
        // nothing to cancel.
        this.audio.pendingItem = null;
        this.audio.infoTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // Blanks are written so no values from an earlier track remain in the dialog.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // The dialog opens scrolled to the top.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
