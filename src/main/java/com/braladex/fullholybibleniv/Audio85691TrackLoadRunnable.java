/*
 * Holds a loaded TrackInfo2 for one item. When run, it removes dialog 3, lets fillTrackInfo set
 * the fields, resets the scroll to the top, sets showingTrackInfo and shows dialog 2.
 */
package com.braladex.fullholybibleniv;

final class Audio85691TrackLoadRunnable
implements Runnable
{
    final Audio85691 audio;
    final AudioItem item;
    final TrackInfo2 trackInfo;

    Audio85691TrackLoadRunnable(Audio85691 audio, AudioItem item, TrackInfo2 trackInfo)
    {
        this.audio = audio;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    @Override
    public void run()
    {
        // track info loading dialog
        audio.removeDialog(3);
        audio.fillTrackInfo(item, trackInfo);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
