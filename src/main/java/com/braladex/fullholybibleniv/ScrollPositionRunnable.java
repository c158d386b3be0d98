/*
 * Scrolls the given view to the player's trackInfoScrollY at x 0. The offset is read when the task
 * runs, not when it is built.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollPositionRunnable implements Runnable {
    final Audio85726 player;
    final ScrollView trackInfoView;
    
    ScrollPositionRunnable(final Audio85726 player, final ScrollView trackInfoView) {
        this.player = player;
        this.trackInfoView = trackInfoView;
    }

    @Override
    public final void run() {
        this.trackInfoView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
