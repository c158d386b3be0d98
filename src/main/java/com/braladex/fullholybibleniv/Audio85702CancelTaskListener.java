/*
 * On dialog cancel, stops a running track info lookup: the task is cancelled with interruption
 * allowed, its reference and gettingTrackItem are cleared, and dialog 3 is removed.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/* package private */ // class Audio85702CancelTaskListener
final class Audio85702CancelTaskListener
    implements DialogInterface.OnCancelListener
{
    final Audio85702 audio;

    Audio85702CancelTaskListener(final Audio85702 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public void onCancel(final DialogInterface dialog)
    {
        // With no pending task there is nothing to undo, so a repeated cancel does nothing.
        if (this.audio.trackInfoTask != null)
        {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoTask = null;
            this.audio.gettingTrackItem = null;
            this.audio.removeDialog(3);
        }
    }
}
