package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

// scroll a scroll view to the stored vertical position
final class Audio85690ScrollRunnable
implements Runnable
{
    final Audio85690 audio;
    final ScrollView view;

    Audio85690ScrollRunnable(Audio85690 audio, ScrollView view)
    {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public void run()
    {
        // Read when the runnable runs, not when it was built, so the latest stored offset is used.
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
