/*
 * Cancelling the loading dialog stops trackInfoTask via cancel(true), clears it and pendingTrack,
 * and removes dialog 3; if no task is running, nothing happens.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
   final Audio85737 activity;

   CancelLoadListener2(Audio85737 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      if(this.activity.trackInfoTask != null) {
         this.activity.trackInfoTask.cancel(true);
         this.activity.trackInfoTask = null;
         this.activity.pendingTrack = null;
         this.activity.removeDialog(3);
      }

   }
}
