package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Any button on the info dialog clears the showing flag.
 */
final class ClickFlagListener implements DialogInterface.OnClickListener {
	final Audio85730 el;
	ClickFlagListener(Audio85730 enclosingLocal) {this.el = enclosingLocal;}
	@Override public final void onClick(DialogInterface dialog, int which) {el.mShowingTrackInfo = false;}
}
