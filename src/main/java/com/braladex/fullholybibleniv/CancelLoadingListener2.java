package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Stops the running lookup and closes the loading dialog; does nothing if no lookup is running.
 */
final class CancelLoadingListener2 implements DialogInterface.OnCancelListener {
	final Audio85730 el;
	CancelLoadingListener2(Audio85730 enclosingLocal) {this.el = enclosingLocal;}
	@Override public final void onCancel(DialogInterface dialog) {
		if (el.mTrackInfoTask != null) {
			el.mTrackInfoTask.cancel(true);
			el.mTrackInfoTask = null;
			el.mTrackInfoItem = null;
			el.removeDialog(3);
		}
	}
}
