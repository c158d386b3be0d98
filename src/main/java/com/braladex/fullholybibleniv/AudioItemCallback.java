/*
 * Load listener for one item. A successful load hands the item and its result to
 * Audio85735.showTrackInfo, and some failures record the url.
 */
package com.braladex.fullholybibleniv;

final class AudioItemCallback implements TrackListener {

    final Audio85735 audio;
    final AudioItem item;

    AudioItemCallback(Audio85735 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final TrackInfo2 info) {
        audio.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String url, int error) {
        switch (error) {
            // Only codes -3 and -1 store the url in lastBadHtml; any other code leaves it
            // unchanged.
            case -3:
            case -1:
                audio.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
