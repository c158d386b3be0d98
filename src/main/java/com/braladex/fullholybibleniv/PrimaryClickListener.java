/*
 * Dialog click handler that clears Audio85699's showingTrackInfo flag on any button, whatever
 * value which holds.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/** Listener that makes sure showingTrackInfo flags gets reset. */
final class PrimaryClickListener implements
                                         DialogInterface.OnClickListener
{
	final Audio85699 audio;
	PrimaryClickListener(Audio85699 audio) { this.audio = audio; }
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
			audio.showingTrackInfo = false;
	}
}
