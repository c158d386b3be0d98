package com.braladex.fullholybibleniv;

/**
 * Shows the info dialog with only the item's title and description, and every other field empty.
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
        activity.trackInfoItem = null;
        // The task is cleared before the fields are set, unlike the metadata callback, which
        // clears it after.
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
