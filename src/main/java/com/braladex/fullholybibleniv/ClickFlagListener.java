/*
 * A click on any button of its dialog clears the Audio85730 activity's mShowingTrackInfo flag,
 * whichever button it was.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
	final Audio85730 activity;
	ClickFlagListener(Audio85730 activity) {this.activity = activity;}
	@Override public final void onClick(DialogInterface dialog, int which) {activity.mShowingTrackInfo = false;}
}
