/*
 * Scrolls the track-info view back to the saved trackInfoScrollY offset, vertically only, with x
 * fixed at 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollRunnable22
implements Runnable {
    final Audio85718 audio;
    final ScrollView view;

    ScrollRunnable22(Audio85718 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
