/*
 * Audio85736 counterpart of AudioInfoCallback: copies fetched info for one item into the trackInfo
 * fields, clears the pending item and loading task, and swaps dialog 3 for dialog 2.
 */
package com.braladex.fullholybibleniv;

final class TrackInfoCallback3 implements TrackInfoListener2 {

    final Audio85736 audio;
    final AudioItem item;

    TrackInfoCallback3(Audio85736 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        Audio85736.clearPendingItem(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year empty; title and description come from the
        // item in both cases.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio85736.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        // Cleared before showDialog, so a later PlayerTaskCancelListener cancel finds no loading
        // task and does nothing.
        Audio85736.clearLoadingTask(audio);
        audio.showDialog(2);
    }
}
