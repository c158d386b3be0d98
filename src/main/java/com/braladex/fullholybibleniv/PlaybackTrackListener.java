/*
 * Track listener tied to one item that passes a loaded track to showTrackInfo with that item.
 */
package com.braladex.fullholybibleniv;

final class PlaybackTrackListener implements TrackListener {
    private final Audio85684 activity;
    private final AudioItem item;
    PlaybackTrackListener(final Audio85684 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final TrackInfo2 trackInfo) {
        activity.showTrackInfo(item, trackInfo);
    }

    @Override
    public final void onError(final String url, final int reason) {
        // Only reasons -3 and -1 store the url in lastTrackInfoHtml, and other codes leave it
        // unchanged.
        switch (reason) {
            case -3:
            case -1:
                activity.lastTrackInfoHtml = url;
                break;
        }
    }
};
