package com.braladex.fullholybibleniv;

/**
 * The cache settings that the book screens' cache refresh tasks read. The app has no settings
 * screen for them: caching is on, and queued tracks are not downloaded in the background.
 */
final class CacheSettings {
    private CacheSettings() {
    }

    static boolean isCacheEnabled() {
        // Always true, so the refresh tasks clear a downloaded flag only when its file is missing.
        return true;
    }

    static boolean isAutoDownload() {
        // Always false, so the refresh tasks never start QUEUED entries.
        return false;
    }
}
