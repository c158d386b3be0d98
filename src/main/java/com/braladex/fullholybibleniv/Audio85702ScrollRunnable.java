/*
 * Restores a ScrollView to the vertical offset held in trackInfoScrollY on the owning Audio85702,
 * with the horizontal position fixed at 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

/* package private */ // class Audio85702ScrollRunnable
final class Audio85702ScrollRunnable
    implements Runnable
{
    final Audio85702 audio;
    final ScrollView view;

    Audio85702ScrollRunnable(final Audio85702 audio, final ScrollView view)
    {
        super();
        this.audio = audio;
        this.view = view;
    }

    @Override
    public void run()
    {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
