/*
 * Forwards loaded track info for its item to Audio85718.postTrackInfo; on error only statuses -3
 * and -1 store the url in lastHtml, and every other status is ignored.
 */
package com.braladex.fullholybibleniv;

final class PlaybackErrorListener22
implements TrackListener {
    final Audio85718 audio;
    final AudioItem item;

    PlaybackErrorListener22(Audio85718 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackLoaded(TrackInfo2 info) {
        this.audio.postTrackInfo(this.item, info);
    }

    public final void onError(String url, int status) {
        switch (status) {
            case -3: 
            case -1: {
                this.audio.lastHtml = url;
                break;
            }
        }
    }
}
