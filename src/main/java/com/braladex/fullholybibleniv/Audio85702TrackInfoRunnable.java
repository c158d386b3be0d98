/*
 * Opens the track info dialog for an AudioItem with no looked-up data. It clears the pending
 * lookup state, takes the title and description from the item, blanks the other fields and shows
 * dialog 2.
 */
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

    @Override
    public void run()
    {
        this.audio.removeDialog(3);
        this.audio.gettingTrackItem = null;
        this.audio.trackInfoTask = null;

        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = ""; //$NON-NLS-1$
        this.audio.trackInfoAlbum = ""; //$NON-NLS-1$
        this.audio.trackInfoYear = ""; //$NON-NLS-1$
        this.audio.trackInfoShoutcast = ""; //$NON-NLS-1$
        this.audio.trackInfoDescription = this.item.getDescription();

        // The scroll offset is reset to 0, so a previous track's saved position is not reused when
        // dialog 2 opens.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
