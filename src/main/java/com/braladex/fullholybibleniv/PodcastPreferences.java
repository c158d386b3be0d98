package com.braladex.fullholybibleniv;

import android.content.Context;

/**
 * The player preference a book screen reads in onStart. The app offers one player type, so every
 * screen streams.
 */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /**
     * The context is never read; every caller gets STREAM whatever it passes.
     */
    static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
