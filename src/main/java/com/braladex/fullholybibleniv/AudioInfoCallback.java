/*
 * Receives fetched track info for one AudioItem, copies it into the trackInfo fields of
 * Audio85735, and swaps dialog 3 for dialog 2.
 */
package com.braladex.fullholybibleniv;

final class AudioInfoCallback implements TrackInfoListener2 {

    final Audio85735 audio;
    final AudioItem item;

    AudioInfoCallback(Audio85735 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.pendingAudioItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null info still opens the dialog with artist, album and year empty. Title and
        // description always come from the item.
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
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Cleared before showDialog, so a later cancel through AudioTaskCancelListener finds no
        // task and does nothing.
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
