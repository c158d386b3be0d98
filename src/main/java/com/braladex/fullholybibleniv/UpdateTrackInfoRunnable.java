package com.braladex.fullholybibleniv;

final class UpdateTrackInfoRunnable implements Runnable {
   final Audio85737 activity;
   final AudioItem item;

   UpdateTrackInfoRunnable(Audio85737 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   /**
    * Opens the info dialog with only the title and file name; every other field is blanked so
    * values from a previous track do not show.
    */
   public final void run() {
      this.activity.removeDialog(3);
      Audio85737.resetTrackInfoView(this.activity);
      Audio85737.resetLoadingState(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoFile = this.item.getFileName();
      Audio85737.prepareTrackInfoDialog(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
