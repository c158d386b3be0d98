/*
 * Receives fetched details for one item, fills the owner's track-information fields, closes dialog
 * 3 and opens dialog 2 scrolled to the top.
 */
package com.braladex.fullholybibleniv;

final class TrackInfoCallback11 implements TrackInfoListener2
{
    final Audio85687 owner;
    final AudioItem item;

    TrackInfoCallback11(final Audio85687 owner, final AudioItem audioItem)
    {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info)
    {
        this.owner.removeDialog(3);

        this.owner.pendingTrackItem = null;

        this.owner.trackInfoTitle = this.item.getTitle();

        // A null info blanks artist, album and year rather than keeping the previous track's
        // values. Title and description always come from the item itself.
        if(info != null)
        {
            this.owner.trackInfoArtist = info.getArtist();
            this.owner.trackInfoAlbum = info.getAlbum();
            this.owner.trackInfoYear = info.getYear();
        }
        else
        {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }

        // In this path the shoutcast field is always blank.
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.getDescription();

        this.owner.trackInfoScrollY = 0;

        this.owner.showingTrackInfo = true;

        // With pendingTask cleared, a later cancel of the load dialog finds no task and does
        // nothing.
        this.owner.pendingTask = null;

        this.owner.showDialog(2);
    }
}
