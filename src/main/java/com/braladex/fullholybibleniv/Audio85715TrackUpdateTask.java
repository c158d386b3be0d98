/*
 * Opens the track info dialog for an item without fetched metadata, after closing dialog 3 and
 * clearing the lookup state.
 */
package com.braladex.fullholybibleniv;

final class Audio85715TrackUpdateTask implements Runnable {
    final Audio85715 activity;
    final AudioItem item;

    Audio85715TrackUpdateTask(Audio85715 audio85715, AudioItem audioItem) {
        this.activity = audio85715;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Fallback with no metadata: clears the pending lookup, takes title and description from
        // the item, and blanks the other fields.
        this.activity.removeDialog(3);
        // Both the pending item and the task are cleared before the fields are written, so the
        // load cancel listener, which checks trackInfoTask, has nothing left to cancel.
        Audio85715.clearPendingTrackInfoItem(this.activity);
        Audio85715.clearTrackInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio85715.resetTrackInfoScroll(this.activity);
        // Set after the task is cleared, unlike the TrackInfo callback, but in both cases before
        // showDialog(2).
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
