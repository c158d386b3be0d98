package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Clears the showing flag when the info dialog is cancelled.
 */
final class CancelFlagListener implements DialogInterface.OnCancelListener {
	final Audio85730 el;
	CancelFlagListener(Audio85730 enclosingLocal) {this.el = enclosingLocal;}
	@Override public final void onCancel(DialogInterface dialog) {el.mShowingTrackInfo = false;}
}
