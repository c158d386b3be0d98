/*
 * Fills the activity's track-info fields for one item from fetched info, clears the pending item
 * and infoTask, and shows dialog 2. Loading dialog 3 is removed first.
 */
package com.braladex.fullholybibleniv;

final class Audio85691TrackInfoCallback
implements TrackInfoListener2
{
    final Audio85691 audio;
    final AudioItem item;

    Audio85691TrackInfoCallback(Audio85691 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info)
    {
        // track info loading dialog
        audio.removeDialog(3);
        audio.pendingItem = null;

        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year.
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

        // Shoutcast text and description never come from the fetched info; the description is
        // always the item's own.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        // Dialog 2 opens scrolled to the top.
        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        audio.infoTask = null;

        audio.showDialog(2);
    }
}
