package com.braladex.fullholybibleniv;

final class Audio85690TrackInfoCallback
implements TrackInfoListener2
{
    final Audio85690 audio;
    final AudioItem item;

    Audio85690TrackInfoCallback(Audio85690 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo)
    {
        // track info loading dialog
        audio.removeDialog(3);
        audio.pendingItem = null;

        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with only title and description filled.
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
        audio.trackInfoDescription = item.getDescription();

        // Dialog 2 opens scrolled to the top.
        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        audio.pendingTask = null;

        audio.showDialog(2);
    }
}
