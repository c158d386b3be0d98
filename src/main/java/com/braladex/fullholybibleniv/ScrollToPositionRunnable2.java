/*
 * Scrolls the view to the player's trackInfoScrollY at x 0, read when run. TrackTagsListener and
 * TrackInfoFailedRunnable set it to 0 before showing new info.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements java.lang.Runnable {

    final Audio85723 player;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio85723 player, ScrollView scrollView) {
        super();
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
