/*
 * Runnable that builds track info from the item's title and description only: it removes dialog 3,
 * clears the pending item and task, blanks artist, album, year and Shoutcast, resets the scroll
 * offset to 0 and opens dialog 2.
 */
package com.braladex.fullholybibleniv;

final class Audio85684ShowTrackInfoTask implements Runnable {
    private final Audio85684 activity;
    private final AudioItem item;

    Audio85684ShowTrackInfoTask(Audio85684 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);

        activity.pendingItem = null;
        activity.infoTask = null;
        activity.trackInfoTitle = this.item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
};
