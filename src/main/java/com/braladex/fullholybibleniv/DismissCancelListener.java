package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, just as a button click does in
 * DialogClickListener2.
 */
final class DismissCancelListener implements DialogInterface.OnCancelListener {
   final Audio85737 activity;

   DismissCancelListener(Audio85737 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
