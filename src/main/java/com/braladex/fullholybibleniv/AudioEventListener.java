/*
 * Receives the result of a track load for one Audio85725 list item. A loaded track is passed with
 * its item to the player's postTrackInfo. Some error codes store the reported text on the player.
 */
package com.braladex.fullholybibleniv;

final class AudioEventListener implements TrackListener {
    final Audio85725 player;
    final AudioItem item;
    
    AudioEventListener(final Audio85725 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final TrackInfo2 loadedTrack) {
        this.player.postTrackInfo(this.item, loadedTrack);
    }
    
    @Override
    public final void onError(final String lastBadHtml, final int errorCode) {
        // Only codes -3 and -1 store the text in lastBadHtml. Any other code is ignored and leaves
        // the previous value in place.
        switch (errorCode) {
            case -3:
            case -1: {
                this.player.lastBadHtml = lastBadHtml;
                break;
            }
            default:
                break;
        }
    }
}
