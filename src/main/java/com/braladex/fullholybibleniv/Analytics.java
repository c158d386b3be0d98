package com.braladex.fullholybibleniv;

/**
 * Stand-in for the analytics service, which is not rebuilt: analytics are never enabled, so the
 * About dialog keeps its analytics notice hidden.
 */
final class Analytics {
    private Analytics() {
    }

    /**
     * Returns false on every call; nothing in this class can change that.
     */
    static boolean isEnabled() {
        return false;
    }
}
