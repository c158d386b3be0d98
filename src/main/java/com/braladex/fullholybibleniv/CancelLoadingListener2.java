package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Stops the running lookup and closes the loading dialog; does nothing if no lookup is running.
 */
final class CancelLoadingListener2 implements DialogInterface.OnCancelListener {
	final Audio85730 el;
	CancelLoadingListener2(Audio85730 enclosingLocal) {this.el = enclosingLocal;}
	@Override public final void onCancel(DialogInterface dialog) {
		if (el.trackInfoTask != null) {
			el.trackInfoTask.cancel(true);
			el.resetTrackInfoScroll();
			el.clearTrackInfoTask();
			el.removeDialog(3);
		}
	}
}
