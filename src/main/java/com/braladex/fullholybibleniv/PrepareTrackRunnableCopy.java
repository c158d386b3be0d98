/*
 * Removes dialog 3, hands the item and callback to the activity, resets the scroll offset and
 * marks track info shown, all before showDialog(2), so the dialog reads fresh values.
 */
package com.braladex.fullholybibleniv;

/**
 * Shows the track info dialog for one item.
 */
final class PrepareTrackRunnableCopy implements Runnable {
   final Audio85738 activity;
   final AudioItem item;
   final TrackInfo2 callback;

   PrepareTrackRunnableCopy(Audio85738 activity, AudioItem item, TrackInfo2 callback) {
      this.activity = activity;
      this.item = item;
      this.callback = callback;
   }

   public final void run() {
      this.activity.removeDialog(3);
      this.activity.setTrackInfo(this.item, this.callback);
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);

   }
}
