package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Clears the flag when a dialog button is pressed, whichever button it is.
 */
final class DialogClickFlagListener implements DialogInterface.OnClickListener {
	final Audio85729 el;
	DialogClickFlagListener(Audio85729 enclosingLocal) {this.el = enclosingLocal;}
	@Override public final void onClick(DialogInterface dialog, int which) {el.mShowingTrackInfo = false;}
}
