package com.braladex.fullholybibleniv;

final class Audio85690TrackInfoRunnable
implements Runnable
{
    final Audio85690 audio;
    final AudioItem item;

    Audio85690TrackInfoRunnable(Audio85690 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run()
    {
        // track info loading dialog
        audio.removeDialog(3);
        // This fallback shows only the item's own title and description, with every fetched
        // field left blank.
        audio.pendingItem = null;
        audio.pendingTask = null;

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        // Dialog 2 opens after the scroll is reset and the flag is set.
        audio.showDialog(2);
    }
}
