/*
 * Dialog click handler that clears Audio85700's showingTrackInfo flag whichever button is pressed,
 * ignoring the which argument.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/** Listener that makes sure showingTrackInfo flags gets reset. */
final class SecondaryClickListener implements
                                         DialogInterface.OnClickListener
{
    final Audio85700 audio;
    SecondaryClickListener(Audio85700 audio) { this.audio = audio; }
	
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			audio.showingTrackInfo = false;
		}
}
