/*
 * Cancelling its dialog clears the Audio85729 activity's mShowingTrackInfo flag.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogCancelFlagListener implements DialogInterface.OnCancelListener {
	final Audio85729 activity;
	DialogCancelFlagListener(Audio85729 activity) {this.activity = activity;}
	@Override public final void onCancel(DialogInterface dialog) {activity.mShowingTrackInfo = false;}
}
