/*
 * Turns a TrackInfo result for one AudioItem into the activity's track info fields and opens
 * dialog 2. Title and description always come from the item, artist, album and year from the
 * TrackInfo when present, and the shoutcast field is always blanked.
 */
package com.braladex.fullholybibleniv;

final class Audio85715TrackInfoCallback implements TrackInfoListener2 {
    final Audio85715 activity;
    final AudioItem item;

    Audio85715TrackInfoCallback(Audio85715 audio85715, AudioItem audioItem) {
        this.activity = audio85715;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Clears the pending item before showing dialog 2; with no trackInfo, artist, album and year
        // become empty.
        this.activity.removeDialog(3);
        Audio85715.clearPendingTrackInfoItem(this.activity);
        Audio85715 audio85715 = this.activity;
        AudioItem audioItem = this.item;
        audio85715.trackInfoTitle = audioItem.getTitle();
        if (trackInfo != null) {
            audio85715.trackInfoArtist = trackInfo.getArtist();
            audio85715.trackInfoAlbum = trackInfo.getAlbum();
            audio85715.trackInfoYear = trackInfo.getYear();
        } else {
            audio85715.trackInfoArtist = "";
            audio85715.trackInfoAlbum = "";
            audio85715.trackInfoYear = "";
        }
        // Blanked on both branches, so a value left from an earlier track is not shown.
        audio85715.trackInfoShoutcast = "";
        audio85715.trackInfoDescription = audioItem.getDescription();
        Audio85715.resetTrackInfoScroll(this.activity);
        // Raised before showDialog(2); the dialog's cancel and click listeners lower it again.
        this.activity.showingTrackInfo = true;
        // The load cancel listener only acts while trackInfoTask is non-null, so this step decides
        // what a later cancel does.
        Audio85715.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
