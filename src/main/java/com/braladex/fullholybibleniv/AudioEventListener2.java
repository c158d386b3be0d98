/*
 * Receives the result of a track load for one Audio85726 list item. A loaded track goes with its
 * item to the static dispatchTrackInfo. Some error codes store the reported text on the player.
 */
package com.braladex.fullholybibleniv;

final class AudioEventListener2 implements TrackListener {
    final Audio85726 player;
    final AudioItem item;
    
    AudioEventListener2(final Audio85726 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final TrackInfo2 loadedTrack) {
        Audio85726.dispatchTrackInfo(this.player, this.item, loadedTrack);
    }
    
    @Override
    public final void onError(final String lastHtml, final int errorCode) {
        // Only codes -3 and -1 store the text in lastHtml. Any other code is ignored and keeps
        // whatever value was stored before.
        switch (errorCode) {
            case -3:
            case -1: {
                this.player.lastHtml = lastHtml;
                break;
            }
            default:
                break;
        }
    }
}
