package com.braladex.fullholybibleniv;

/**
 * Shows the info dialog with only the title and details, leaving every metadata field blank.
 */
final class Audio85743ShowTrackRunnable implements Runnable {
    final AudioItem item;
    final Audio85743 audio;

    Audio85743ShowTrackRunnable(Audio85743 activity, AudioItem item) {
        audio = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same order as the loaded-info path: close dialog 3, then fill the fields, then open
        // dialog 2.
        audio.removeDialog(3);
        Audio85743.access$5000(audio);
        Audio85743.access$5300(audio);
        audio.infoTitle = this.item.getTitle();
        audio.infoAlbum = "";
        audio.infoArtist = "";
        audio.infoGenre = "";
        audio.infoComment = "";
        audio.infoDetails = this.item.getDetails();
        Audio85743.access$4600(audio);
        audio.infoDialogShowing = true;
        audio.showDialog(2);
    }
}
