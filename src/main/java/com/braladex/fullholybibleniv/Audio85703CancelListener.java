/*
 * When a dialog is cancelled, clears showingTrackInfo on the owning Audio85703, so it no longer
 * records the track info dialog as showing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/* package private */ // class Audio85703CancelListener
final class Audio85703CancelListener
    implements DialogInterface.OnCancelListener
{
    final Audio85703 audio;

    Audio85703CancelListener(final Audio85703 audio)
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
