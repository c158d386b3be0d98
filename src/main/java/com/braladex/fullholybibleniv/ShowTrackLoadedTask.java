package com.braladex.fullholybibleniv;

/**
 * Applies the loaded track info, swaps dialog 3 for dialog 2, and updates the title from the file
 * name.
 */
final class ShowTrackLoadedTask implements Runnable {
    private final Audio85685 activity;
    private final AudioItem item;
    private final TrackMetadata info;

    ShowTrackLoadedTask(final Audio85685 activity, final AudioItem item, final TrackMetadata info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        // No longer need dialog.
        activity.removeDialog(3);

        Audio85685.applyTrackInfo(activity, this.item, this.info);
        Audio85685.refreshTrackDisplay(activity);

        // Set before showing dialog 2, as the other info paths do.
        activity.infoDialogShown = true;
        activity.showDialog(2);
        Audio85685.updateTitle(activity, item.getFileName());
    }
};
