/*
 * Receives the fetched track info for one item and turns it into dialog state on audio. It removes
 * dialog 3 and fills the trackInfo fields. It resets the scroll through static helpers and clears
 * the task just before dialog 2 is shown.
 */
package com.braladex.fullholybibleniv;

final class TrackInfoCallbackItem2
implements TrackInfoListener2 {
    final Audio85697 audio;
    final AudioItem item;
    TrackInfoCallbackItem2(Audio85697 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        Audio85697.clearPendingTrackInfoItem(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year beside the
        // item's own title and description.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // shoutcast is always blanked here, whatever trackInfo holds.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio85697.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        Audio85697.clearTrackInfoTask(this.audio);
        this.audio.showDialog(2);
    }
}
