/*
 * Scrolls the given view to the player's scrollY at x 0, reading scrollY when run.
 * TrackLoadFailureRunnable sets it to 0 for new info.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollRestorer implements java.lang.Runnable {

    final Audio85744 player;
    final ScrollView scrollView;

    ScrollRestorer(Audio85744 player, ScrollView scrollView) {
        super();
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.scrollY);
    }
}
