/*
 * Clears showingTrackInfo when any dialog button is clicked, whatever the value of which.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogClickListener5 implements DialogInterface.OnClickListener
{
	final Audio85716 audio;

	DialogClickListener5(Audio85716 audio)
	{
		super();
		this.audio = audio;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		audio.showingTrackInfo = false;
	}
}
