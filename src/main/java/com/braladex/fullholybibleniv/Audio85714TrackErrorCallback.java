package com.braladex.fullholybibleniv;

/**
 * Routes track-info results and per-track errors for one item back to the activity.
 */
final class Audio85714TrackErrorCallback implements TrackListener {
    final Audio85714 activity;
    final AudioItem item;

    Audio85714TrackErrorCallback(Audio85714 audio85714, AudioItem audioItem) {
        this.activity = audio85714;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(TrackInfo2 trackInfo) {
        Audio85714.postTrackInfo(this.activity, this.item, trackInfo);
    }

    @Override
    public final void onError(String key, int errorCode) {
        // Only error codes -3 and -1 record the key in lastBadHtml; every other code leaves it
        // as it was.
        switch (errorCode) {
            case -3:
            case -1:
                this.activity.lastBadHtml = key;
                break;
            default:
                break;
        }
    }
}
