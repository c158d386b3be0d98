/*
 * Receives the fetched metadata for one item on an Audio85739 screen, closes dialog 3, clears the
 * pending item and fills the track info fields, then opens dialog 2. Title and description always
 * come from the item, and the shoutcast field is always blank.
 */
package com.braladex.fullholybibleniv;

final class AudioTrackLoadedCallback implements TrackInfoListener2 {
    final Audio85739 audio;
    final AudioItem item;

    AudioTrackLoadedCallback(Audio85739 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        Audio85739.clearPendingTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year strings.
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
        Audio85739.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        // The task is cleared only after every field is written and the flag is set.
        Audio85739.clearTrackInfoTask(audio);

        audio.showDialog(2);
    }
}
