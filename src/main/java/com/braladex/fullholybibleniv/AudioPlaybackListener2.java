/*
 * Forwards loading results for one item to an Audio85740 screen. A loaded track goes to
 * fetchTrackInfo together with that item, and error codes -1 and -3 store the message as
 * lastFetchedUrl; other codes are ignored.
 */
package com.braladex.fullholybibleniv;

final class AudioPlaybackListener2 implements TrackListener {
    final Audio85740 audio;
    final AudioItem item;

    AudioPlaybackListener2(Audio85740 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(TrackInfo2 trackInfo) {
        audio.fetchTrackInfo(item, trackInfo);

    }

    @Override
    public final void onError(String message, int code) {
        switch (code) {
            case -1:
            case -3:
                audio.lastFetchedUrl = message;
                break;
            default:
                break;
        }
    }
}
