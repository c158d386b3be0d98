/*
 * Each run shows or hides the current-time label according to the activity's blinkOn flag, so
 * posting it repeatedly makes the label blink.
 */
package com.braladex.fullholybibleniv;

import android.view.View;
import android.widget.TextView;

final class Audio85690BlinkRunnable
implements Runnable
{
    final Audio85690 audio;

    Audio85690BlinkRunnable(Audio85690 audio)
    {
        this.audio = audio;
    }

    @Override
    public void run()
    {
        TextView currentTimeView = audio.currentTimeView;
        if(currentTimeView != null)
        {
            if(audio.blinkOn)
                currentTimeView.setVisibility(View.VISIBLE);
            else
                currentTimeView.setVisibility(View.INVISIBLE);

            // The flag flips after the update, so the next run applies the opposite visibility;
            // with no view the flag stays as it is.
            audio.blinkOn = !audio.blinkOn;
        }
    }
}
