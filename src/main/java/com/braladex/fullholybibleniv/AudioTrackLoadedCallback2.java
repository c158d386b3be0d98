/*
 * Receives the fetched metadata for one item on an Audio85740 screen, closes dialog 3, clears the
 * pending item and the task, resets the scroll offset to 0 and opens dialog 2 with the filled
 * fields.
 */
package com.braladex.fullholybibleniv;

final class AudioTrackLoadedCallback2 implements TrackInfoListener2 {
    final Audio85740 audio;
    final AudioItem item;

    AudioTrackLoadedCallback2(Audio85740 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // Artist, album and year come from the metadata when it is present; a null result gives
        // empty strings, and the dialog still opens.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;

        audio.showDialog(2);
    }
}
