/*
 * Cancelling its dialog clears the Audio85730 activity's mShowingTrackInfo flag.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
	final Audio85730 activity;
	CancelFlagListener(Audio85730 activity) {this.activity = activity;}
	@Override public final void onCancel(DialogInterface dialog) {activity.mShowingTrackInfo = false;}
}
