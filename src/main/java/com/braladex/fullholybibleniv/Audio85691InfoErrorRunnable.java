/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string. Both calls
 * need the UI thread, so this is posted there.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class Audio85691InfoErrorRunnable
implements Runnable
{
    final Audio85691 audio;

    Audio85691InfoErrorRunnable(Audio85691 audio)
    {
        this.audio = audio;
    }

    @Override
    public void run()
    {
        // track info loading dialog
        audio.removeDialog(3);

        Toast.makeText(audio, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
