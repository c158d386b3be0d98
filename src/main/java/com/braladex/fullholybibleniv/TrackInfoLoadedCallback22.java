package com.braladex.fullholybibleniv;

/**
 * Fills Audio85718's track-info fields for the item once the info lookup answers, then shows
 * dialog 2; title and description come from the item, artist, album and year from the info.
 */
final class TrackInfoLoadedCallback22
implements TrackInfoListener2 {
    final Audio85718 audio;
    final AudioItem item;

    TrackInfoLoadedCallback22(Audio85718 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is dismissed and the pending item cleared before the fields are refilled.
        this.audio.removeDialog(3);
        this.audio.gettingTrackItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null info blanks artist, album and year rather than leaving earlier values in place.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // The task is cleared before dialog 2 is shown, so a later cancel finds no task to stop.
        this.audio.trackInfoTask = null;
        this.audio.showDialog(2);
    }
}
