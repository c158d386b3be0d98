/*
 * Relays a loaded track and its TrackInfo2 to the activity's showTrackInfo. On error it may keep
 * the returned html in lastTrackHtml and does nothing else.
 */
package com.braladex.fullholybibleniv;

final class TrackLoadListener4 implements TrackListener {
    TrackLoadListener4(final Audio85706 activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public void onError(final String html, final int err) {
        // Only codes -3 and -1 keep the html on the activity. Other codes are ignored.
        switch (err) {
        case -3:
        case -1:
            activity.lastTrackHtml = html;
            return;
        }
    }

    @Override
    public void onTrackLoaded(final TrackInfo2 p) {
        activity.showTrackInfo(track, p);
    }

    private final Audio85706 activity;
    private final AudioItem track;
    
}
