package com.braladex.fullholybibleniv;

/**
 * Runs after a track loads: shows its info in dialog 2 and passes the item key on.
 */
final class PlayItemRunnable implements Runnable {
    final Audio85726 player;
    final AudioItem item;
    final LoadedTrack track;
    
    PlayItemRunnable(final Audio85726 player, final AudioItem item, final LoadedTrack track) {
        this.player = player;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 opens.
        this.player.removeDialog(3);
        Audio85726.access$3200(this.player, this.item, this.track);
        Audio85726.access$4600(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
        Audio85726.access$4100(this.player, this.item.getKey());
    }
}
