/*
 * Restores a track-info ScrollView to Audio85725's saved trackInfoScrollY, with the horizontal
 * offset fixed at zero.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Audio85725 player;
    final ScrollView trackInfoView;
    
    ScrollToPositionRunnable3(final Audio85725 player, final ScrollView trackInfoView) {
        this.player = player;
        this.trackInfoView = trackInfoView;
    }

    @Override
    public final void run() {
        this.trackInfoView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
