/*
 * Opens the track info dialog for an item without a lookup. Only the title and description are
 * filled; album, artist, year and shoutcast are left blank.
 */
package com.braladex.fullholybibleniv;

final class Audio85743ShowTrackRunnable implements Runnable {
    final AudioItem item;
    final Audio85743 audio;

    Audio85743ShowTrackRunnable(Audio85743 activity, AudioItem item) {
        audio = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Any pending lookup state is cleared first, so a later cancel on dialog 3 has nothing to
        // act on.
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackInfoTask = null;
        audio.trackInfoTitle = this.item.getTitle();
        audio.trackInfoAlbum = "";
        audio.trackInfoArtist = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = this.item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
