/*
 * Any button click on its dialog clears showingTrackInfo; the which argument is ignored, so every
 * button acts alike.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85691DismissClickListener
implements
        DialogInterface.OnClickListener
{
    final Audio85691 audio;

    Audio85691DismissClickListener(Audio85691 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
