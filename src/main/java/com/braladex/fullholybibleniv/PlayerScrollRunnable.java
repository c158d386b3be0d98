package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

// Scrolls the info container to the saved scroll position
final class PlayerScrollRunnable implements Runnable {
    final Audio85736 audio;
    final ScrollView scrollView;

    PlayerScrollRunnable(Audio85736 audio, ScrollView sv) {
        this.audio = audio;
        this.scrollView = sv;
    }

    public final void run() {
        // The x offset is always 0; only the saved vertical position is restored.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
