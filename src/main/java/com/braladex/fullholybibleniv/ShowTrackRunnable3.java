package com.braladex.fullholybibleniv;

/**
 * Shows the info dialog with only the item's title and comment, with all tag fields blanked.
 */
final class ShowTrackRunnable3
implements Runnable {
    final Audio85686 audio;
    final AudioItem item;

    ShowTrackRunnable3(Audio85686 audio85686, AudioItem audioItem) {
        this.audio = audio85686;
        this.item = audioItem;
    }

    public final void run() {
        this.audio.removeDialog(3);
        // The state is cleared before new values are set, so earlier fields do not carry over.
        Audio85686.clearTrackInfo(this.audio);
        Audio85686.resetTrackInfoState(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoComment = this.item.getComment();
        Audio85686.refreshTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
