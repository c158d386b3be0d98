/*
 * Receives the outcome of a track lookup. A loaded track is handed, with its item, to
 * postTrackInfo.
 */
package com.braladex.fullholybibleniv;

class TrackResolveListener implements TrackListener {
    
    private final Audio85741 activity;
    private final AudioItem item;
    
    TrackResolveListener(Audio85741 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public void onTrackLoaded(TrackInfo2 track) {
        activity.postTrackInfo(item, track);
    }
    
    @Override
    public void onError(String url, int error) {
        // Only codes -1 and -3 store the url in lastHtml; any other code is ignored, and this
        // method shows nothing for any error.
        switch (error) {
            case -3:
            case -1:
                activity.lastHtml = url;

                break;
            default:
                break;
        }
    }
}
