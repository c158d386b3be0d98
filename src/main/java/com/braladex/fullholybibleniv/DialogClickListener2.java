package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Any button click on the dialog clears showingTrackInfo, whatever button id arrives.
 */
final class DialogClickListener2 implements DialogInterface.OnClickListener {
   final Audio85737 activity;

   DialogClickListener2(Audio85737 activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int id) {
      this.activity.showingTrackInfo = false;
   }
}
