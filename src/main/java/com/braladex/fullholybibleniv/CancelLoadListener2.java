package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
   final Audio85737 activity;

   CancelLoadListener2(Audio85737 activity) {
      this.activity = activity;
   }

   /**
    * Cancels the running load; when there is no task, the dialog is dismissed without any reset.
    */
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.loadingTask != null) {
         // cancel(true) allows the thread to be interrupted if the load is already running.
         this.activity.loadingTask.cancel(true);
         Audio85737.resetLoadingState(this.activity);
         Audio85737.resetTrackInfoView(this.activity);
         this.activity.removeDialog(3);
      }

   }
}
