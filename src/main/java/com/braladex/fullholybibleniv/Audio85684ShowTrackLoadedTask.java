/*
 * Runnable that, when run, closes the progress dialog (id 3), has the activity copy the item and
 * its fetched info into the track info fields, resets the remembered scroll offset and opens the
 * info dialog (id 2).
 */
package com.braladex.fullholybibleniv;

/**
 * Applies the loaded track info, swaps dialog 3 for dialog 2, and updates the title from the file
 * name.
 */
final class Audio85684ShowTrackLoadedTask implements Runnable {
    private final Audio85684 activity;
    private final AudioItem item;
    private final TrackInfo2 info;

    Audio85684ShowTrackLoadedTask(final Audio85684 activity, final AudioItem item, final TrackInfo2 info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        // No longer need dialog.
        activity.removeDialog(3);

        activity.applyTrackInfo(this.item, this.info);
        // A scroll offset of 0 makes the dialog open at its top rather than where an earlier
        // track's text was left.
        activity.trackInfoScrollY = 0;

        // Set before showing dialog 2, as the other info paths do.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
};
