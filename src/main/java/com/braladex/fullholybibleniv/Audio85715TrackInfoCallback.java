package com.braladex.fullholybibleniv;

final class Audio85715TrackInfoCallback implements TrackInfoListener2 {
    final Audio85715 activity;
    final AudioItem item;

    Audio85715TrackInfoCallback(Audio85715 audio85715, AudioItem audioItem) {
        this.activity = audio85715;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        // Clears the loading UI before showing dialog 2; with no trackInfo, artist, album and year
        // become empty.
        this.activity.removeDialog(3);
        Audio85715.hideLoadingProgress(this.activity);
        Audio85715 audio85715 = this.activity;
        AudioItem audioItem = this.item;
        audio85715.trackTitle = audioItem.getTitle();
        if (trackInfo != null) {
            audio85715.trackArtist = trackInfo.getArtist();
            audio85715.trackAlbum = trackInfo.getAlbum();
            audio85715.trackYear = trackInfo.getYear();
        } else {
            audio85715.trackArtist = "";
            audio85715.trackAlbum = "";
            audio85715.trackYear = "";
        }
        audio85715.trackComment = "";
        audio85715.trackDuration = audioItem.getDuration();
        Audio85715.updateTrackInfoDialog(this.activity);
        // Set before showDialog; the dialog listeners reset it to false.
        this.activity.dialogActive = true;
        Audio85715.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
