/*
 * When the dialog it is attached to is cancelled, this listener clears the activity's
 * showingTrackInfo flag.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85691DismissCancelListener
implements
        DialogInterface.OnCancelListener
{
    final Audio85691 audio;

    Audio85691DismissCancelListener(Audio85691 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
