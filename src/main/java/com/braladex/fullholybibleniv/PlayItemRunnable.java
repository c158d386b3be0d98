/*
 * Stores the loaded item and track on Audio85726, resets the info scroll position and replaces
 * loading dialog 3 with the track-info dialog 2.
 */
package com.braladex.fullholybibleniv;

/**
 * Runs after a track loads: shows its info in dialog 2.
 */
final class PlayItemRunnable implements Runnable {
    final Audio85726 player;
    final AudioItem item;
    final TrackInfo2 track;
    
    PlayItemRunnable(final Audio85726 player, final AudioItem item, final TrackInfo2 track) {
        this.player = player;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first so it is not left open beneath dialog 2.
        this.player.removeDialog(3);
        Audio85726.setTrackInfo(this.player, this.item, this.track);
        Audio85726.resetTrackInfoScrollY(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
