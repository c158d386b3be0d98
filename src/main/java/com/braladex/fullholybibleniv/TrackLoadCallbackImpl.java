/*
 * Track-info callback for one item on Audio85684. When info arrives it closes dialog 3, fills the
 * track-info fields from the item and the info, resets the scroll offset and shows dialog 2.
 */
package com.braladex.fullholybibleniv;

final class TrackLoadCallbackImpl implements TrackInfoListener2 {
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

        // The request is answered, so the pending item is forgotten.
        activity.pendingItem = null;
        activity.trackInfoTitle = this.item.getTitle();
        // A null info still opens the dialog, with artist, album and year set to empty strings
        // rather than left stale.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        // Once infoTask is null, a later cancel of dialog 3 finds nothing to interrupt.
        activity.infoTask = null;
        // Show the track info dialog.
        activity.showDialog(2);
    }

};
