package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset; it is posted as a Runnable so it runs after layout.
 */
final class ScrollToPositionTask implements Runnable {
	final Audio85729 activity;
	final ScrollView $vscroll;
	ScrollToPositionTask(Audio85729 activity, ScrollView vscroll) {this.activity = activity; this.$vscroll = vscroll;}
	@Override public final void run() {
		$vscroll.scrollTo(0, activity.mTrackInfoScrollY);
	}
}
