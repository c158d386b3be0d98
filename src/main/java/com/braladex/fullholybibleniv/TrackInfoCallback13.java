/*
 * Handles arriving track info. It closes dialog 3, fills the activity's track info fields from the
 * item and the received info, and then shows dialog 2 scrolled to the top.
 */
package com.braladex.fullholybibleniv;

/**
 * Fills the track info fields from received track info data and shows the dialog.
 */
final class TrackInfoCallback13 implements TrackInfoListener2 {

    final Audio85701 audio;
    final AudioItem item;

    TrackInfoCallback13(Audio85701 activity, AudioItem item) {
        audio = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();

        // A null info leaves artist, album and year as empty strings rather than null.
        if(trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        }
        else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // The shoutcast field is always blank and the description always comes from the item,
        // whatever info holds.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // pendingTask is cleared before dialog 2 opens, so a later TaskCancelListener3 cancel
        // finds nothing to cancel.
        audio.pendingTask = null;
        audio.showDialog(2);
    }
}
