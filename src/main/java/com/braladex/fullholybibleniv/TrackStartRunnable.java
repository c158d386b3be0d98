package com.braladex.fullholybibleniv;

// Shows the track info dialog with only the item's own title and source
final class TrackStartRunnable implements Runnable {

    final PlaylistActivity audio;
    final AudioItem item;

    TrackStartRunnable(PlaylistActivity audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        // Loading state is cleared before the fields are written, so leftovers from a previous
        // track do not show.
        audio.removeDialog(3);
        PlaylistActivity.resetTrackState(audio);
        PlaylistActivity.stopTrackLoading(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoSource = item.getSource();
        PlaylistActivity.updateTrackViews(audio);
        // The flag is set before the dialog opens, so the listeners that clear it on cancel or
        // click see it set.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
