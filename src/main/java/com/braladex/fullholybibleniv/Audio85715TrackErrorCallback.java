/*
 * Receives the outcome of a track load for one AudioItem: a loaded TrackInfo2 goes on with that
 * item through postTrackInfo, and some errors record the failing key.
 */
package com.braladex.fullholybibleniv;

final class Audio85715TrackErrorCallback implements TrackListener {
    final Audio85715 activity;
    final AudioItem item;

    Audio85715TrackErrorCallback(Audio85715 audio85715, AudioItem audioItem) {
        this.activity = audio85715;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(TrackInfo2 trackInfo) {
        // The item captured at construction travels with the info, tying the result to the request
        // that made it.
        Audio85715.postTrackInfo(this.activity, this.item, trackInfo);
    }

    @Override
    public final void onError(String key, int errorCode) {
        // Only codes -3 and -1 store the key as lastBadHtml.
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
