/*
 * Scrolls the given ScrollView back to the player's saved trackInfoScrollY when run, with the
 * horizontal offset fixed at zero.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class Audio85681ScrollToRunnable implements java.lang.Runnable {

    final Audio85681 player;
    final ScrollView scrollView;

    Audio85681ScrollToRunnable(Audio85681 player, ScrollView scrollView) {
        super();
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
