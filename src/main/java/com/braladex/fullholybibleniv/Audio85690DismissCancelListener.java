/*
 * When the dialog it is attached to is cancelled, this listener clears the activity's
 * showingTrackInfo flag.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85690DismissCancelListener
implements
        DialogInterface.OnCancelListener
{
    final Audio85690 audio;

    Audio85690DismissCancelListener(Audio85690 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
