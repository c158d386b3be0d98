/*
 * Reports a failed track info lookup by removing dialog 3 and showing a long toast with
 * unable_to_get_track_info, using the Audio85703 as context.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

/* package private */ // class Audio85703ToastErrorRunnable
final class Audio85703ToastErrorRunnable
    implements Runnable
{
    final Audio85703 audio;

    Audio85703ToastErrorRunnable(final Audio85703 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public void run()
    {
        this.audio.removeDialog(3);

        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
