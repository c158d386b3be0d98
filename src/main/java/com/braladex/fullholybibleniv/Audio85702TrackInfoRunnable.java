package com.braladex.fullholybibleniv;

/* package private */ // class Audio85702TrackInfoRunnable
final class Audio85702TrackInfoRunnable
    implements Runnable
{
    final Audio85702 audio;
    final AudioItem  item;

    Audio85702TrackInfoRunnable(final Audio85702 audio, final AudioItem item)
    {
        super();
        this.audio = audio;
        this.item = item;
    }

    /**
     * Used when no metadata is wanted. It fills only the title and location, clears the other
     * fields to empty strings, and shows dialog 2.
     */
    @Override
    public void run()
    {
        this.audio.removeDialog(3);
        Audio85702.access$5000(this.audio);
        Audio85702.access$5300(this.audio);

        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = ""; //$NON-NLS-1$
        this.audio.trackInfoAlbum = ""; //$NON-NLS-1$
        this.audio.trackInfoYear = ""; //$NON-NLS-1$
        this.audio.trackInfoShoutcast = ""; //$NON-NLS-1$
        this.audio.trackInfoLocation = this.item.getLocation();

        Audio85702.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
