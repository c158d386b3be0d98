/*
 * Removes dialog 3 and then shows the unable_to_get_track_info string as a long toast.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class ShowTrackErrorRunnable3 implements Runnable {
   final Audio85737 activity;

   ShowTrackErrorRunnable3(Audio85737 activity) {
      this.activity = activity;
   }

   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
