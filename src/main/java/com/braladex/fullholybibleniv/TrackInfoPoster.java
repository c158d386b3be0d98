/*
 * Success path of a track info request for Audio85744. It holds the item and its loaded result
 * until run, then applies them to the activity's track info state and dialogs.
 */
package com.braladex.fullholybibleniv;

/**
 * Runs after track details are loaded. It swaps the loading dialog (3) for the info dialog (2).
 * The info state is filled in before the dialog is shown.
 */
final class TrackInfoPoster implements java.lang.Runnable {

    final Audio85744 player;
    /**
     * The item and result are fixed at construction, so each run shows exactly the result it was
     * built with.
     */
    final AudioItem item;
    final TrackInfo2 result;

    TrackInfoPoster(Audio85744 player, AudioItem item, TrackInfo2 result) {
        super();
        this.player = player;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first so it is not left stacked under dialog 2.
        this.player.removeDialog(3);
        this.player.setTrackInfo(this.item, this.result);
        // Zeroed so the new info does not reuse the offset saved for earlier info.
        this.player.scrollY = 0;
        // This flag is set before showDialog(2), so the dialog is built with the flag already
        // true.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
