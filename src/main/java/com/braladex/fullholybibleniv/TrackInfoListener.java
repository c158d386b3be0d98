/*
 * Receives fetched track metadata, fills the activity's trackInfo fields from it, clears the
 * loading state and opens dialog 2. A null result blanks artist, album and year instead of
 * failing.
 */
package com.braladex.fullholybibleniv;

final class TrackInfoListener implements TrackInfoListener2 {
   final Audio85737 activity;
   final AudioItem item;

   TrackInfoListener(Audio85737 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   public final void onTrackInfo(TrackInfo trackInfo) {
      this.activity.removeDialog(3);
      this.activity.pendingTrack = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      if(trackInfo != null) {
         this.activity.trackInfoArtist = trackInfo.getArtist();
         this.activity.trackInfoAlbum = trackInfo.getAlbum();
         this.activity.trackInfoYear = trackInfo.getYear();
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      // The title and description always come from the item, and the shoutcast field is always
      // blanked.
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      // Once this is cleared, a later cancel through CancelLoadListener2 finds no task and does
      // nothing.
      this.activity.trackInfoTask = null;
      this.activity.showDialog(2);
   }
}
