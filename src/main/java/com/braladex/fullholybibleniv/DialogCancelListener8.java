/*
 * Clears Audio85711's showingTrackInfo flag when the dialog is cancelled, so the track-info dialog
 * is treated as closed.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogCancelListener8 implements DialogInterface.OnCancelListener
{
	final Audio85711 audio;
	
	DialogCancelListener8(final Audio85711 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface di)
	{
		audio.showingTrackInfo = false;
	}
}
