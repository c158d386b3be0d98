/*
 * Passes the outcome of one track-load request back to the Audio85744 player. The constructor
 * captures the player and the item being loaded. onTrackLoaded hands both to loadTrackInfo, and
 * onError may copy the failing source into the player's lastBadHtml field.
 */
package com.braladex.fullholybibleniv;

/**
 * Receives the result of loading a track for the given item. Successes are passed on to the
 * player.
 */
final class Audio85744MetadataCallback implements TrackListener {

    final Audio85744 player;
    final AudioItem item;

    Audio85744MetadataCallback(Audio85744 player, AudioItem item) {
        super();
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackInfo2 result) {
        // The item stored at construction, not anything in the result, pairs this result with its
        // entry.
        this.player.loadTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String source, int code) {
        // Only codes -1 and -3 record the source in lastBadHtml. Every other code leaves it
        // unchanged.
        switch(code) {
            case -3: 
            case -1: {
                this.player.lastBadHtml = source;
                break;
            }
            default: {
                break;
            }
        }
    }
}
