/*
 * Scrolls the given view to the activity's stored trackInfoScrollY with x kept at 0; the runnables
 * that open the info dialog reset that offset to 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
   final Audio85737 activity;
   final ScrollView scrollView;

   ScrollRunnable4(Audio85737 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   public final void run() {
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
