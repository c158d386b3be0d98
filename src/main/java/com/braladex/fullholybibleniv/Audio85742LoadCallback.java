package com.braladex.fullholybibleniv;

/**
 * Fills the activity's info fields from loaded track metadata, then shows the info dialog.
 */
final class Audio85742LoadCallback implements TrackInfoListener2 {
    final AudioItem item;
    final Audio85742 audio;

    Audio85742LoadCallback(Audio85742 activity, AudioItem item) {
        audio = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown, so both never stay up together.
        audio.removeDialog(3);
        Audio85742.access$5000(audio);
        audio.infoTitle = this.item.getTitle();
        // A null result still opens the dialog, with album, artist and genre blank.
        if(info != null) {
            audio.infoAlbum = info.getAlbum();
            audio.infoArtist = info.getArtist();
            audio.infoGenre = info.getGenre();
        } else {
            audio.infoAlbum = "";
            audio.infoArtist = "";
            audio.infoGenre = "";
        }
        audio.infoComment = "";
        audio.infoDetails = this.item.getDetails();
        Audio85742.access$4600(audio);
        audio.infoDialogShowing = true;
        Audio85742.access$5300(audio);
        audio.showDialog(2);
    }
}
