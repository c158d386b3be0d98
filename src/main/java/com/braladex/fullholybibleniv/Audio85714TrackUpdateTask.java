package com.braladex.fullholybibleniv;

final class Audio85714TrackUpdateTask implements Runnable {
    final Audio85714 activity;
    final AudioItem item;

    Audio85714TrackUpdateTask(Audio85714 audio85714, AudioItem audioItem) {
        this.activity = audio85714;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Fallback with no metadata: the loading UI is cleared, then title and duration come from
        // the item and every other field is blanked.
        this.activity.removeDialog(3);
        Audio85714.hideLoadingProgress(this.activity);
        Audio85714.clearTrackInfoTask(this.activity);
        this.activity.trackTitle = this.item.getTitle();
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackComment = "";
        this.activity.trackDuration = this.item.getDuration();
        Audio85714.updateTrackInfoDialog(this.activity);
        // Marked active before the dialog opens, as in the metadata-loaded path.
        this.activity.dialogActive = true;
        this.activity.showDialog(2);
    }
}
