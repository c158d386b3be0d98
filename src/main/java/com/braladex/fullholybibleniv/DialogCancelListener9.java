/*
 * Clears showingTrackInfo when the dialog is cancelled, so the screen stops treating it as shown.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogCancelListener9 implements DialogInterface.OnCancelListener
{
	final Audio85716 audio;

	DialogCancelListener9(Audio85716 audio)
	{
		super();
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		audio.showingTrackInfo = false;
	}
}
