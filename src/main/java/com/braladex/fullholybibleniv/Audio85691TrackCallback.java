/*
 * Listens for the track load of one item. A loaded result goes with the item to showTrackInfo.
 * Error codes -3 and -1 store the failing url in lastBadHtml, and other codes are ignored.
 */
package com.braladex.fullholybibleniv;

final class Audio85691TrackCallback implements TrackListener
{
    final Audio85691 audio;
    final AudioItem item;

    Audio85691TrackCallback(Audio85691 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(TrackInfo2 trackInfo)
    {
        audio.showTrackInfo(item, trackInfo);
    }

    @Override
    public void onError(String url, int error)
    {
        switch (error)
        {
        case -3:
        case -1:
            audio.lastBadHtml = url;
            break;
        default:
            break;
        }
    }
}
