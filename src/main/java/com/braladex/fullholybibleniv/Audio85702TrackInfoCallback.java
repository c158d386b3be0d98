/*
 * Takes the result of a track info lookup for one AudioItem. It copies the title and description
 * from the item, and the artist, album and year from the result, into the trackInfo fields of
 * Audio85702. It then swaps dialog 3 for dialog 2.
 */
package com.braladex.fullholybibleniv;

/* package private */ // class Audio85702TrackInfoCallback
final class Audio85702TrackInfoCallback
    implements TrackInfoListener2
{
    final Audio85702 audio;
    final AudioItem  item;

    Audio85702TrackInfoCallback(final Audio85702 audio, final AudioItem item)
    {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo trackInfo)
    {
        this.audio.removeDialog(3);
        this.audio.gettingTrackItem = null;

        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog. The three result fields are set to empty strings,
        // so values from an earlier track are not kept.
        if (trackInfo != null)
        {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            this.audio.trackInfoArtist = ""; //$NON-NLS-1$
            this.audio.trackInfoAlbum = ""; //$NON-NLS-1$
            this.audio.trackInfoYear = ""; //$NON-NLS-1$
        }
        this.audio.trackInfoShoutcast = ""; //$NON-NLS-1$
        this.audio.trackInfoDescription = this.item.getDescription();

        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.trackInfoTask = null;
        this.audio.showDialog(2);
    }
}
