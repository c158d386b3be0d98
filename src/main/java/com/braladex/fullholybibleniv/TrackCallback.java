package com.braladex.fullholybibleniv;

/**
 * Callback class used to process track info data.
 */
final class TrackCallback implements TrackListener {

    final Audio85701 audio;
    final AudioItem item;

    TrackCallback(Audio85701 activity, AudioItem item) {
        audio = activity;
        this.item = item;
    }

    public void onTrackLoaded(TrackInfo2 trackInfo) {
        audio.showTrackInfo(item, trackInfo);
    }

    public void onError(String s, int i) {
        // Codes -3 and -1 keep s as the last HTML; other codes are ignored.
        switch(i) {
            default:
                break;

            case -3:

            case -1:
                audio.lastHtml = s;
                break;
        }
    }
}
