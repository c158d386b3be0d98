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
        // Fallback with no metadata: the pending item is cleared, then title and description come
        // from the item and every other field is blanked.
        this.activity.removeDialog(3);
        Audio85714.clearPendingTrackInfoItem(this.activity);
        Audio85714.clearTrackInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio85714.resetTrackInfoScroll(this.activity);
        // Marked active before the dialog opens, as in the metadata-loaded path.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
