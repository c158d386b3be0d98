package com.braladex.fullholybibleniv;

final class Audio85714TrackInfoCallback implements TrackInfoListener2 {
    final Audio85714 activity;
    final AudioItem item;

    Audio85714TrackInfoCallback(Audio85714 audio85714, AudioItem audioItem) {
        this.activity = audio85714;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Removing dialog 3 and the pending item comes first, so the progress dialog never stays
        // under the info dialog shown at the end.
        this.activity.removeDialog(3);
        Audio85714.clearPendingTrackInfoItem(this.activity);
        Audio85714 audio85714 = this.activity;
        AudioItem audioItem = this.item;
        audio85714.trackInfoTitle = audioItem.getTitle();
        // A null trackInfo still opens the dialog; artist, album and year fall back to empty
        // strings.
        if (trackInfo != null) {
            audio85714.trackInfoArtist = trackInfo.getArtist();
            audio85714.trackInfoAlbum = trackInfo.getAlbum();
            audio85714.trackInfoYear = trackInfo.getYear();
        } else {
            audio85714.trackInfoArtist = "";
            audio85714.trackInfoAlbum = "";
            audio85714.trackInfoYear = "";
        }
        audio85714.trackInfoShoutcast = "";
        audio85714.trackInfoDescription = audioItem.getDescription();
        Audio85714.resetTrackInfoScroll(this.activity);
        // showingTrackInfo is set before showDialog(2); the dialog's cancel and click listeners reset
        // it to false.
        this.activity.showingTrackInfo = true;
        Audio85714.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
