/*
 * When a dialog is cancelled, clears showingTrackInfo on the owning Audio85702, so it no longer
 * records the track info dialog as showing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/* package private */ // class Audio85702CancelListener
final class Audio85702CancelListener
    implements DialogInterface.OnCancelListener
{
    final Audio85702 audio;

    Audio85702CancelListener(final Audio85702 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public void onCancel(final DialogInterface dialog)
    {
        this.audio.showingTrackInfo = false;
    }
}
