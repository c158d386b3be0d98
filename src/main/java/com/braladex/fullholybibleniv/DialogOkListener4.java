/*
 * Clears Audio85711's showingTrackInfo flag when the dialog's button is clicked, whichever button
 * it is.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogOkListener4 implements DialogInterface.OnClickListener
{
	final Audio85711 audio;
	
	DialogOkListener4(final Audio85711 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onClick(final DialogInterface di, final int which)
	{
		audio.showingTrackInfo = false;
	}
}
