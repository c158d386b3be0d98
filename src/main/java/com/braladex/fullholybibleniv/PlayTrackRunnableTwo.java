/*
 * Must run on the main thread. It closes dialog 3, stores the item and track through setTrackInfo,
 * clears the saved scroll and opens dialog 2, in that order.
 */
package com.braladex.fullholybibleniv;

/**
 * Runs after a track loads: shows its info in dialog 2.
 */
final class PlayTrackRunnableTwo implements Runnable {
    final Audio85725 player;
    final AudioItem item;
    final TrackInfo2 track;
    
    PlayTrackRunnableTwo(final Audio85725 player, final AudioItem item, final TrackInfo2 track) {
        this.player = player;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 opens.
        this.player.removeDialog(3);
        this.player.setTrackInfo(this.item, this.track);
        // Zero replaces any offset saved for earlier info.
        this.player.trackInfoScrollY = 0;
        // Set before showDialog(2) so the dialog code sees the flag as true.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
