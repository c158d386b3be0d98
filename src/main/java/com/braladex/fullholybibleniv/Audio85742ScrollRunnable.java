/*
 * Scrolls the given view vertically to trackInfoScrollY, reading the value when run, so a value
 * set after posting still applies.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class Audio85742ScrollRunnable implements Runnable {
    final ScrollView view;
    final Audio85742 audio;

    Audio85742ScrollRunnable(Audio85742 activity, ScrollView view) {
        audio = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0,audio.trackInfoScrollY);
    }
}
