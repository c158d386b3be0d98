/*
 * When its dialog is cancelled, this listener cancels the pending TrackInfoTask with interruption
 * allowed and clears the pending task and item. It then removes dialog 3. With no pending task it
 * does nothing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85690CancelTaskListener
implements
        DialogInterface.OnCancelListener
{
    final Audio85690 audio;

    Audio85690CancelTaskListener(Audio85690 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        TrackInfoTask task = audio.pendingTask;
        if (task != null)
        {
            task.cancel(true);
            audio.pendingTask = null;
            audio.pendingItem = null;
            // track info loading dialog
            audio.removeDialog(3);
        }
    }
}
