/*
 * Button handler for a dialog that clears showingTrackInfo on the owning Audio85702 for any
 * button, since the which argument is never checked.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/* package private */ // class Audio85702DismissListener
final class Audio85702DismissListener
    implements DialogInterface.OnClickListener
{
    final Audio85702 audio;

    Audio85702DismissListener(final Audio85702 audio)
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
