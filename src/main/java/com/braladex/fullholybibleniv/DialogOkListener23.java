/*
 * Clears Audio85712's showingTrackInfo flag when the dialog's button is clicked, whichever button
 * it is.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogOkListener23 implements DialogInterface.OnClickListener
{
	final Audio85712 audio;
	
	DialogOkListener23(final Audio85712 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onClick(final DialogInterface di, final int which)
	{
		audio.showingTrackInfo = false;
	}
}
