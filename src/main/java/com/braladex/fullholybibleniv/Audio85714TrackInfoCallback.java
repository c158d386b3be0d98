package com.braladex.fullholybibleniv;

final class Audio85714TrackInfoCallback implements TrackInfoListener2 {
    final Audio85714 activity;
    final AudioItem item;

    Audio85714TrackInfoCallback(Audio85714 audio85714, AudioItem audioItem) {
        this.activity = audio85714;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        // Removing dialog 3 and the loading indicator comes first, so the progress dialog never
        // stays under the info dialog shown at the end.
        this.activity.removeDialog(3);
        Audio85714.hideLoadingProgress(this.activity);
        Audio85714 audio85714 = this.activity;
        AudioItem audioItem = this.item;
        audio85714.trackTitle = audioItem.getTitle();
        // A null trackInfo still opens the dialog; artist, album and year fall back to empty
        // strings.
        if (trackInfo != null) {
            audio85714.trackArtist = trackInfo.getArtist();
            audio85714.trackAlbum = trackInfo.getAlbum();
            audio85714.trackYear = trackInfo.getYear();
        } else {
            audio85714.trackArtist = "";
            audio85714.trackAlbum = "";
            audio85714.trackYear = "";
        }
        audio85714.trackComment = "";
        audio85714.trackDuration = audioItem.getDuration();
        Audio85714.updateTrackInfoDialog(this.activity);
        // dialogActive is set before showDialog(2); the dialog's cancel and click listeners reset
        // it to false.
        this.activity.dialogActive = true;
        Audio85714.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
