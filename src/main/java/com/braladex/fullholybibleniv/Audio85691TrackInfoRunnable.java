package com.braladex.fullholybibleniv;

final class Audio85691TrackInfoRunnable
implements Runnable
{
    final Audio85691 audio;
    final AudioItem item;

    Audio85691TrackInfoRunnable(Audio85691 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run()
    {
        // track info loading dialog
        audio.removeDialog(3);
        // This fallback fills only title and description from the item.
        audio.pendingItem = null;
        audio.infoTask = null;

        audio.trackInfoTitle = item.getTitle();

        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        // The dialog opens after the scroll is reset.
        audio.showDialog(2);
    }
}
