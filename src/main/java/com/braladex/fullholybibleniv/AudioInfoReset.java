package com.braladex.fullholybibleniv;

/**
 * Shows the info dialog with only the item's title and source, with no metadata lookup.
 */
final class AudioInfoReset implements Runnable {

    final AudioActivity audio;
    final AudioItem item;

    AudioInfoReset(AudioActivity audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Loading state is cleared before the fields are written, so leftovers from a previous
        // track do not show.
        audio.removeDialog(3);
        AudioActivity.resetTrackState(audio);
        AudioActivity.stopTrackLoading(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoSource = item.getSource();
        AudioActivity.updateTrackViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
