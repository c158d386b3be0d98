/*
 * Any button click on its dialog clears the Audio85729 activity's mShowingTrackInfo flag,
 * whichever button was pressed.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogClickFlagListener implements DialogInterface.OnClickListener {
	final Audio85729 activity;
	DialogClickFlagListener(Audio85729 activity) {this.activity = activity;}
	@Override public final void onClick(DialogInterface dialog, int which) {activity.mShowingTrackInfo = false;}
}
