package com.braladex.fullholybibleniv;

/**
 * Forwards track callbacks for one item back to the activity.
 */
final class Audio85742TrackListener implements TrackListener {
    final AudioItem item;
    final Audio85742 audio;

    Audio85742TrackListener(Audio85742 activity, AudioItem item) {
        audio = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackInfo2 trackInfo) {
        // The item captured at construction is passed along so the result is tied to the track
        // that was requested.
        audio.postTrackInfo(item, trackInfo);
    }

    @Override
    public final void onError(String utteranceId, int errorCode) {
        // Only error codes -1 and -3 record the failing id; other codes leave lastHtml
        // unchanged.
        if (errorCode == -1 || errorCode == -3) {
            audio.lastHtml = utteranceId;
        }
    }
}
