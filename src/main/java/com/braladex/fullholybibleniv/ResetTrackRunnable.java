package com.braladex.fullholybibleniv;

/**
* Runnable for showing the track info with only the item's own data.
*/
final class ResetTrackRunnable implements Runnable {
    final Audio85701 audio;
    final AudioItem item;

    /**
     * Shows the dialog with only the item's own title and URL; the other fields are cleared to
     * empty.
     */
    public void run() {
        audio.removeDialog(3);
        Audio85701.clearTrackInfo(audio);
        Audio85701.resetTrackTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        Audio85701.updateTrackInfoView(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    ResetTrackRunnable(Audio85701 activity, AudioItem item) {
        audio = activity;
        this.item = item;
    }
}
