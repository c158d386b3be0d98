/*
 * Listens for the track load of one item. A loaded result goes with the item to postTrackInfo.
 * Error codes -3 and -1 store the failing url in lastBadHtml, and other codes are ignored.
 */
package com.braladex.fullholybibleniv;

final class Audio85690TrackCallback implements TrackListener
{
    final Audio85690 audio;
    final AudioItem item;

    Audio85690TrackCallback(Audio85690 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(TrackInfo2 trackInfo)
    {
        audio.postTrackInfo(item, trackInfo);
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
