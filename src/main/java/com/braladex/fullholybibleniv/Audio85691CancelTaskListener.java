/*
 * When its dialog is cancelled, this listener cancels the pending info task with interruption
 * allowed and clears infoTask and pendingItem. It then removes dialog 3. With no pending task it
 * does nothing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85691CancelTaskListener
implements
        DialogInterface.OnCancelListener
{
    final Audio85691 audio;

    Audio85691CancelTaskListener(Audio85691 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        TrackInfoTask task = audio.infoTask;
        if (task != null)
        {
            task.cancel(true);
            audio.infoTask = null;
            audio.pendingItem = null;
            // track info loading dialog
            audio.removeDialog(3);
        }
    }
}
