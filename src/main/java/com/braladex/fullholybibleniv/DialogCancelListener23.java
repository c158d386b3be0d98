/*
 * Clears Audio85712's showingTrackInfo flag when the dialog is cancelled, so the track-info dialog
 * is treated as closed.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogCancelListener23 implements DialogInterface.OnCancelListener
{
	final Audio85712 audio;
	
	DialogCancelListener23(final Audio85712 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface di)
	{
		audio.showingTrackInfo = false;
	}
}
