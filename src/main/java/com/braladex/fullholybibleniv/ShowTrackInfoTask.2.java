package com.braladex.fullholybibleniv;

/**
 * Shows the track info dialog with only the title and description, all other fields emptied.
 */
final class ShowTrackInfoTask implements Runnable {
    private final Audio85684 activity;
    private final AudioItem item;

    ShowTrackInfoTask(Audio85684 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown so both are never up at once.
        activity.removeDialog(3);

        Audio85684.clearTrackState(activity);
        Audio85684.resetPlaybackView(activity);
        activity.trackTitle = this.item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackDescription = item.getDescription();

        Audio85684.refreshTrackDisplay(activity);

        activity.infoDialogShown = true;
        activity.showDialog(2);
    }
};
