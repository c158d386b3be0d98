/*
 * Receives the result of one item's track-info lookup and fills the activity's trackInfo fields
 * from the item and the result. It then swaps the progress dialog 3 for the info dialog 2.
 */
package com.braladex.fullholybibleniv;

final class Audio85742LoadCallback implements TrackInfoListener2 {
    final AudioItem item;
    final Audio85742 audio;

    Audio85742LoadCallback(Audio85742 activity, AudioItem item) {
        audio = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with album, artist and year blank.
        if(info != null) {
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoAlbum = "";
            audio.trackInfoArtist = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = this.item.getDescription();
        // Resetting the offset makes the new dialog start at the top, because the scroll runnable
        // reads trackInfoScrollY.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // After this, a cancel on the progress dialog finds no task to cancel.
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
