package com.braladex.fullholybibleniv;

import java.util.Locale;

/**
 * Formats a position or duration in milliseconds as m:ss.
 */
final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * The sub-second part is dropped and there is no hours field: 125999 gives "2:05", and 3600000
     * gives "60:00".
     */
    static String format(int milliseconds) {
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
