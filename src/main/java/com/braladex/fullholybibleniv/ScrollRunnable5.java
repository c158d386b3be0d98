/*
 * Restores the track-info scroll view to the stored vertical offset, with the horizontal offset
 * always 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollRunnable5
implements Runnable {
    final Audio85686 audio;
    final ScrollView scrollView;

    ScrollRunnable5(Audio85686 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
