package com.braladex.fullholybibleniv;

/**
 * Fills the track info fields from the item and the optional loaded tags, then shows the info
 * dialog.
 */
final class TrackInfoCallback10
implements TrackInfoCallback {
    final Audio85686 audio;
    final AudioItem item;

    TrackInfoCallback10(Audio85686 audio85686, AudioItem audioItem) {
        this.audio = audio85686;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        Audio85686.clearTrackInfo(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // Missing tags show as empty strings, not as stale values from an earlier track.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoComment = this.item.getComment();
        Audio85686.refreshTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        Audio85686.resetTrackInfoState(this.audio);
        this.audio.showDialog(2);
    }
}
