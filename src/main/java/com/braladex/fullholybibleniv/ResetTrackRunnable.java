/*
 * Closes dialog 3, drops the pending item and task, and opens dialog 2 showing only the item's
 * title and description.
 */
package com.braladex.fullholybibleniv;

/**
* Runnable for showing the track info with only the item's own data.
*/
final class ResetTrackRunnable implements Runnable {
    final Audio85701 audio;
    final AudioItem item;

    public void run() {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.pendingTask = null;
        audio.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast fields are blanked so that no values from an earlier
        // track remain.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The dialog opens scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    ResetTrackRunnable(Audio85701 activity, AudioItem item) {
        audio = activity;
        this.item = item;
    }
}
