package com.braladex.fullholybibleniv;

/* package private */ // class Audio85703PlaybackStartRunnable
final class Audio85703PlaybackStartRunnable
    implements Runnable
{
    final Audio85703 audio;
    final AudioItem  item;
    final TrackInfo2 trackInfo;

    Audio85703PlaybackStartRunnable(final Audio85703 audio, final AudioItem item, final TrackInfo2 trackInfo)
    {
        super();
        this.audio = audio;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    /**
     * Order matters: dialog 3 is removed and the info is filled in before dialog 2 is shown.
     */
    @Override
    public void run()
    {
        this.audio.removeDialog(3);
        Audio85703.setTrackInfo(this.audio, this.item, this.trackInfo);

        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
