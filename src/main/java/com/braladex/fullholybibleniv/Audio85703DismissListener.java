/*
 * Button handler for a dialog that clears showingTrackInfo on the owning Audio85703 for any
 * button, since the which argument is never checked.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/* package private */ // class Audio85703DismissListener
final class Audio85703DismissListener
    implements DialogInterface.OnClickListener
{
    final Audio85703 audio;

    Audio85703DismissListener(final Audio85703 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        this.audio.showingTrackInfo = false;
    }
}
