/*
 * Shows track info for one item on an Audio85740 screen without fetched metadata: it closes dialog
 * 3, drops the pending item and the task, and opens dialog 2.
 */
package com.braladex.fullholybibleniv;

/**
 * Shows track info built from only the title and description, with the other fields blank.

 */
final class AudioTrackLoadedRunnable2 implements Runnable {
    final Audio85740 audio;
    final AudioItem item;

    AudioTrackLoadedRunnable2(Audio85740 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        // The flag is set just before showDialog(2), and DialogOkListener22 and
        // DialogCancelListener22 clear it again.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
