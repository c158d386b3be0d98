package com.braladex.fullholybibleniv;

/**
 * Listener for track info lookups started by {@link Audio85738}. Passes loaded
 * track info to the activity and remembers the id of a track that failed.
 */
final class ActivityTrackCallback implements TrackListener {
    final Audio85738 activity;
    final AudioItem item;

    ActivityTrackCallback(Audio85738 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackInfo2 track) {
        // Hands the loaded info to the activity together with the item this listener was created
        // for.
        activity.loadTrackInfo(item, track);
    }

    @Override
    public final void onError(String trackId, int errType) {
        // Error codes -1 and -3 record the track id in lastBad7Html; -2 and every other code are
        // ignored.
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
