/*
 * Binds one AudioItem to a TrackListener. A loaded TrackInfo2 is handed with that item to
 * Audio85697.postTrackInfo. Errors with code -3 or -1 store the source string in lastBadHtml.
 */
package com.braladex.fullholybibleniv;

final class PlayerCallbackItem2
implements TrackListener {
    final Audio85697 audio;
    final AudioItem item;
    PlayerCallbackItem2(Audio85697 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(TrackInfo2 trackInfo2) {
        Audio85697.postTrackInfo(this.audio, this.item, trackInfo2);
    }

    @Override
    public final void onError(String source, int code) {
        switch (code) {
            case -3: {
                this.audio.lastBadHtml = source;
                return;
            }
            case -1: {
                this.audio.lastBadHtml = source;
                return;
            }
            // Any other error code is dropped with no change to audio.
            default:return;
        }
    }
}
