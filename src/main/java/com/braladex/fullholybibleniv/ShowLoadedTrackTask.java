/*
 * Closes dialog 3, hands the item and its loaded track to the owner, resets the info scroll to the
 * top, and sets showingTrackInfo before showing dialog 2 with that content.
 */
package com.braladex.fullholybibleniv;

final class ShowLoadedTrackTask implements Runnable
{
    final Audio85688 owner;
    final AudioItem item;
    final TrackInfo2 loadedTrack;

    ShowLoadedTrackTask(final Audio85688 owner, final AudioItem audioItem, final TrackInfo2 loadedTrack)
    {
        this.owner = owner;
        this.item = audioItem;
        this.loadedTrack = loadedTrack;
    }

    @Override
    public final void run()
    {
        this.owner.removeDialog(3);

        this.owner.setStreamTrackInfo(this.item, this.loadedTrack);

        this.owner.trackInfoScrollY = 0;

        this.owner.showingTrackInfo = true;

        this.owner.showDialog(2);
    }
}
