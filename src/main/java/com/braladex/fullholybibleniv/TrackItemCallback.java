/*
 * Load listener for one item in Audio85736. A loaded result goes to sendTrackInfo with that item,
 * and some errors record the failing url.
 */
package com.braladex.fullholybibleniv;

final class TrackItemCallback implements TrackListener {

    final Audio85736 audio;
    final AudioItem item;

    TrackItemCallback(Audio85736 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final TrackInfo2 info) {
        Audio85736.sendTrackInfo(audio, item, info);
    }

    @Override
    public final void onError(String url, int error) {
        switch (error) {
            // Codes -3 and -1 store the url in lastBadHtml; any other code is ignored.
            case -3:
            case -1:
                audio.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
