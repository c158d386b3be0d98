package com.braladex.fullholybibleniv;

import android.view.View;

/* package private */ // class BlinkRunnable19
final class BlinkRunnable19
    implements Runnable
{
    final Audio85703 audio;

    BlinkRunnable19(final Audio85703 audio)
    {
        super();
        this.audio = audio;
    }

    /**
     * Shows the view when blinkOn is true, hides it when false, then flips the flag. The
     * field works here as the blink phase.
     */
    @Override
    public void run()
    {
        // toggles the visibility of the time view on each run
        if (this.audio.currentTimeView != null)
        {
            if (this.audio.blinkOn)
            {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkOn = !this.audio.blinkOn;
        }
    }
}
