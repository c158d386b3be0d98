package com.braladex.fullholybibleniv;

/**
 * Fills the track fields from the fetched info, using empty strings when none came back, then
 * shows dialog 2.
 */
final class TrackLoadCallbackImpl implements TrackInfoListener {
    private final Audio85684 activity;
    private final AudioItem item;
    TrackLoadCallbackImpl(final Audio85684 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // No longer need dialog.
        activity.removeDialog(3);

        // Clear first so fields left unset below do not keep values from an earlier track.
        Audio85684.clearTrackState(activity);
        activity.trackTitle = this.item.getTitle();
        if (info != null) {
            activity.trackArtist = info.getArtist();
            activity.trackAlbum = info.getAlbum();
            activity.trackGenre = info.getGenre();
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackDescription = item.getDescription();

        Audio85684.refreshTrackDisplay(activity);

        // Set before showing the dialog so the shown state is already recorded when dialog 2
        // appears.
        activity.infoDialogShown = true;
        Audio85684.resetPlaybackView(activity);
        // Show the track info dialog.
        activity.showDialog(2);
    }

};
