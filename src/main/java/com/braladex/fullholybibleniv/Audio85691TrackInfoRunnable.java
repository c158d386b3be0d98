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
        // This fallback fills only title and genre from the item.
        Audio85691.clearTrackInfo(audio);
        Audio85691.dismissTrackInfoLoading(audio);

        audio.trackInfoTitle = item.getTitle();

        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoGenre = item.getGenre();

        Audio85691.updateTrackViews(audio);

        audio.showingTrackInfo = true;
        // The dialog opens after the views are refreshed.
        audio.showDialog(2);
    }
}
