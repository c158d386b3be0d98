package com.braladex.fullholybibleniv;

/**
 * Forwards track load results for one track to the activity that made the request.
 */
final class LegacyTrackLoadListener implements TrackListener {
    LegacyTrackLoadListener(final Audio85705 activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public void onError(final String html, final int err) {
        // Only codes -3 and -1 keep the html on the activity. Every other error code is ignored.
        switch (err) {
        case -3:
        case -1:
            activity.lastHtml = html;
            return;
        }
    }

    @Override
    public void onTrackLoaded(final TrackInfo2 trackInfo2) {
        activity.showTrackInfo(track, trackInfo2);
    }

    private final Audio85705 activity;
    private final AudioItem track;
}
