package com.braladex.fullholybibleniv;

import android.app.Activity;

/**
 * The screen settings a book screen applies after its banner: keep-screen-on and orientation.
 * The app offers neither setting, so the window keeps its defaults.
 */
final class ScreenHelper {
    private ScreenHelper() {
    }

    /**
     * The body is empty, and the activity is not touched.
     */
    static void apply(Activity activity) {
    }
}
