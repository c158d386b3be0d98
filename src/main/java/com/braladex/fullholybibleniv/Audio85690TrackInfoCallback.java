package com.braladex.fullholybibleniv;

final class Audio85690TrackInfoCallback
implements TrackListener2
{
    final Audio85690 audio;
    final AudioItem item;

    Audio85690TrackInfoCallback(Audio85690 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackDetails(TrackInfo trackInfo)
    {
        // track info loading dialog
        audio.removeDialog(3);
        // Old fields are cleared before the new values are written, so no value from a previous
        // track survives.
        Audio85690.clearTrackInfo(audio);

        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with only title and genre filled.
        if(trackInfo != null)
        {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoGenre = item.getGenre();

        // Views are refreshed before the flag is set and the dialog is shown, so dialog 2 opens
        // with current text.
        Audio85690.updateTrackViews(audio);

        audio.showingTrackInfo = true;
        Audio85690.dismissTrackInfoLoading(audio);

        audio.showDialog(2);
    }
}
