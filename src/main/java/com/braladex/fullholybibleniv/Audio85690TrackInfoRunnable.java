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
        // This fallback shows only the item's own title and genre, with every fetched field left
        // blank.
        Audio85690.clearTrackInfo(audio);
        Audio85690.dismissTrackInfoLoading(audio);

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoGenre = item.getGenre();

        Audio85690.updateTrackViews(audio);

        audio.showingTrackInfo = true;
        // Dialog 2 opens after the views are updated and the flag is set.
        audio.showDialog(2);
    }
}
