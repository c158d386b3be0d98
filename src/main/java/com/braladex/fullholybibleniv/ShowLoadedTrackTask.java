package com.braladex.fullholybibleniv;

/**
 * Shows a loaded track in the info dialog, then starts loading further details for the item's
 * path.
 */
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
        // Closes the loading dialog before the info dialog opens.
        this.owner.removeDialog(3);

        Audio85688.applyLoadedTrack(this.owner, this.item, this.loadedTrack);

        Audio85688.refreshTrackInfo(this.owner);

        this.owner.showingTrackInfo = true;

        this.owner.showDialog(2);

        // Starts after the dialog is shown, so the dialog is already up when more details arrive.
        Audio85688.startTrackInfoLoad(this.owner, this.item.getPath());
    }
}
