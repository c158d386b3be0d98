/*
 * Receives the result of a track lookup. On success it hands the info to showTrackInfo; on error
 * it records the path in lastBadHtml for error types -3 and -1 and ignores every other type.
 */
package com.braladex.fullholybibleniv;

/**
 * Track info listener that only handles errors
 */
final class TrackErrorListener implements TrackListener {

    final Audio85720 audio;
    final AudioItem item;

    TrackErrorListener(final Audio85720 audioIn, final AudioItem itemIn) {
        this.audio = audioIn;
        this.item = itemIn;
    }

    @Override
    public final void onTrackLoaded(final TrackInfo2 info) {
        this.audio.showTrackInfo(this.item, info);
    }

    @Override
    public final void onError(final String path, final int errorType) {
        switch (errorType) {
            case -3:
            case -1:
                this.audio.lastBadHtml = path;
                break;
        }
    }
}
