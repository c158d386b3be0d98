/*
 * Shows track information built from the item alone. Title and description come from the item,
 * while artist, album, year and shoutcast are blanked so values from an earlier track cannot
 * linger. It also clears the pending item and task, closes dialog 3 and opens dialog 2 at the top.
 */
package com.braladex.fullholybibleniv;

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

        this.owner.pendingTrackItem = null;

        this.owner.pendingTask = null;

        this.owner.trackInfoTitle = this.item.getTitle();
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.getDescription();

        this.owner.trackInfoScrollY = 0;

        this.owner.showingTrackInfo = true;

        this.owner.showDialog(2);
    }
}
