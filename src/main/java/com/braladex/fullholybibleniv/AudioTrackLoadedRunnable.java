/*
 * Shows track info for one item on an Audio85739 screen without fetched metadata: it closes dialog
 * 3, clears the pending item and the task, fills the fields and opens dialog 2.
 */
package com.braladex.fullholybibleniv;

/**
 * Shows the track info dialog using only the item's title and description. All metadata fields are

 * blanked.
 */
final class AudioTrackLoadedRunnable implements Runnable {
    final Audio85739 audio;
    final AudioItem item;

    AudioTrackLoadedRunnable(Audio85739 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio85739.clearPendingTrackInfoItem(audio);
        // Unlike the metadata callback, this clears the task before any field is written.
        Audio85739.clearTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio85739.resetTrackInfoScroll(audio);
        // The flag is set just before showDialog(2), and DialogOkListener2 and
        // DialogCancelListener4 clear it again.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
