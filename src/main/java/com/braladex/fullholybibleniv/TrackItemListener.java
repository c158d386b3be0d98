/*
 * Track listener for one item: a loaded track is passed to the screen, and some error texts are
 * kept.
 */
package com.braladex.fullholybibleniv;

final class TrackItemListener
implements TrackListener {
    final Audio85686 audio;
    final AudioItem item;

    TrackItemListener(Audio85686 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    public final void onTrackLoaded(TrackInfo2 trackInfo2) {
        this.audio.showTrackInfo(this.item, trackInfo2);
    }

    public final void onError(String text, int errorCode) {
        // The text is stored only for codes -3 and -1; any other code is ignored.
        switch (errorCode) {
            case -3: 
            case -1: {
                this.audio.lastTrackInfoHtml = text;
            }
        }
    }
}
