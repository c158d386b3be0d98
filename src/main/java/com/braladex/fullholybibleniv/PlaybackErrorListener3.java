/*
 * Forwards loaded track info for its item to the static Audio85717.postTrackInfo; on error only
 * statuses -3 and -1 store the url in lastBadHtml, and every other status is ignored.
 */
package com.braladex.fullholybibleniv;

final class PlaybackErrorListener3
implements TrackListener {
    final Audio85717 audio;
    final AudioItem item;

    PlaybackErrorListener3(Audio85717 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackLoaded(TrackInfo2 info) {
        Audio85717.postTrackInfo(this.audio, this.item, info);
    }

    public final void onError(String url, int status) {
        switch (status) {
            case -3: 
            case -1: {
                this.audio.lastBadHtml = url;
                break;
            }
        }
    }
}
