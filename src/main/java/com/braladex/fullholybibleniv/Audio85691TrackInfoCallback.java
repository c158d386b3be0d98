package com.braladex.fullholybibleniv;

final class Audio85691TrackInfoCallback
implements TrackListener2
{
    final Audio85691 audio;
    final AudioItem item;

    Audio85691TrackInfoCallback(Audio85691 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackDetails(TrackInfo info)
    {
        // track info loading dialog
        audio.removeDialog(3);
        // Fields are cleared before any new value is set.
        Audio85691.clearTrackInfo(audio);

        audio.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year empty, but the dialog still opens.
        if(info != null)
        {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        }
        else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoGenre = item.getGenre();

        // The views are updated before the flag is set and dialog 2 opens.
        Audio85691.updateTrackViews(audio);

        audio.showingTrackInfo = true;
        Audio85691.dismissTrackInfoLoading(audio);

        audio.showDialog(2);
    }
}
