package com.braladex.fullholybibleniv;

final class Audio85715TrackUpdateTask implements Runnable {
    final Audio85715 activity;
    final AudioItem item;

    Audio85715TrackUpdateTask(Audio85715 audio85715, AudioItem audioItem) {
        this.activity = audio85715;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Fallback with no metadata: clears loading, takes title and duration from the item, and
        // blanks the other fields.
        this.activity.removeDialog(3);
        Audio85715.hideLoadingProgress(this.activity);
        Audio85715.clearTrackInfoTask(this.activity);
        this.activity.trackTitle = this.item.getTitle();
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackComment = "";
        this.activity.trackDuration = this.item.getDuration();
        Audio85715.updateTrackInfoDialog(this.activity);
        // Flag set before the dialog is shown, matching the loaded path.
        this.activity.dialogActive = true;
        this.activity.showDialog(2);
    }
}
