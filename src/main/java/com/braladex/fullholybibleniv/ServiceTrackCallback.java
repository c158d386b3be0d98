package com.braladex.fullholybibleniv;

/**
 * Listener for track info lookups started by {@link Audio85739}. Passes loaded
 * track info to the activity and remembers the id of a track that failed.
 */
final class ServiceTrackCallback implements TrackListener {
    final Audio85739 activity;
    final AudioItem item;

    ServiceTrackCallback(Audio85739 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Forward metadata updates back to the activity once they are available.
     *
     * @param info parsed track metadata
     */
    @Override
    public final void onTrackLoaded(TrackInfo2 info) {
        Audio85739.deliverTrackInfo(activity, item, info);

    }

    @Override
    public final void onError(String trackId, int errType) {
        // Error codes -1 and -3 record the track id in lastBad7Html; -2 and all other codes are
        // dropped.
        switch (errType) {
            case -2:
            default:
                break;
            case -1:
            case -3:
                activity.lastBad7Html = trackId;
                break;
        }
    }
}
