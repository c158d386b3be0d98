package com.braladex.fullholybibleniv;

/**
 * Shows the info dialog with only the item's title and genre, and every other field empty.
 */
class TrackInfoRunnable2 implements Runnable {
    
    private final Audio85741 activity;
    private final AudioItem item;
    
    TrackInfoRunnable2(Audio85741 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public void run() {
        activity.removeDialog(3);
        Audio85741.clearTrackInfo(activity);
        // The state is reset before the fields are set, unlike the metadata callback, which resets
        // it after.
        Audio85741.resetTrackInfoState(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoGenre = item.getGenre();
        Audio85741.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
