package com.braladex.fullholybibleniv;

import android.graphics.Color;

/**
 * Parses a colour such as "#bebebe"; an unknown colour throws IllegalArgumentException.
 */
final class ColorParser {
    private ColorParser() {
    }

    static int parseColor(String color) {
        // Accepts #RRGGBB, #AARRGGBB and some colour names.
        return Color.parseColor(color);
    }
}
