package com.braladex.fullholybibleniv;

final class UpdateTrackInfoRunnable implements Runnable {
   final Audio85737 activity;
   final AudioItem item;

   UpdateTrackInfoRunnable(Audio85737 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   /**
    * Opens the info dialog with only the title and description; every other field is blanked so
    * values from a previous track do not show.
    */
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.pendingTrack = null;
      this.activity.trackInfoTask = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
