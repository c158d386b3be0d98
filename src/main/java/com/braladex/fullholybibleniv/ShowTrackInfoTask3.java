package com.braladex.fullholybibleniv;

/**
 * Shows the info dialog with only the title and URL, for when no tag data is used.
 */
final class ShowTrackInfoTask3 implements Runnable
{
    final Audio85687 owner;
    final AudioItem item;

    ShowTrackInfoTask3(final Audio85687 owner, final AudioItem audioItem)
    {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void run()
    {
        this.owner.removeDialog(3);

        Audio85687.resetPendingTask(this.owner);

        // Clears the old info before the new fields are written, so no values from a previous
        // track remain.
        Audio85687.clearTrackInfo(this.owner);

        this.owner.trackInfoTitle = this.item.getTitle();
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoUrl = this.item.getUrl();

        Audio85687.refreshTrackInfo(this.owner);

        this.owner.showingTrackInfo = true;

        // Dialog id 2 is the track info dialog; id 3 is the loading dialog closed above.
        this.owner.showDialog(2);
    }
}
