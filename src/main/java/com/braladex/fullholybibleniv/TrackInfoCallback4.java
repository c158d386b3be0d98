package com.braladex.fullholybibleniv;

/**
 * Fills the track info fields from the fetched metadata and shows the info dialog.
 */
class TrackInfoCallback4 implements TrackInfoListener2 {
    
    private final Audio85741 activity;
    private final AudioItem item;
    
    TrackInfoCallback4(Audio85741 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with the title and description from the item and
        // empty artist, album and year.

        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The task is cleared after the fields are filled, just before the dialog is shown.
        activity.trackInfoTask = null;

        activity.showDialog(2);
    }
}
