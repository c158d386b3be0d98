/*
 * Sets the seek bar and current-time text from the playback service's position. While playback
 * continues it reposts audio.seekRunnable every 1000 ms, so the loop stops once playing ends.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class Audio85691ProgressRunnable
implements Runnable
{
    final Audio85691 audio;

    Audio85691ProgressRunnable(Audio85691 audio)
    {
        this.audio = audio;
    }

    @Override
    public void run()
    {
        // With no service bound nothing is updated, and nothing is reposted.
        if(audio.audioService == null)
            return;

        SeekBar seekBar = audio.seekBar;
        if(seekBar != null)
        {
            int position = audio.audioService.getCurrentPosition();
            // A position of -1 shows 0:00; the bar is still given -1, which a SeekBar clamps to
            // its minimum.
            if(position != -1)
            {
                seekBar.setProgress(position);
                audio.setCurrentTimeText(TimeFormatter.format(position));
            }
            else
            {
                seekBar.setProgress(position);
                audio.setCurrentTimeText("0:00");
            }

            if(audio.audioService.isPlaying())
                seekBar.postDelayed(audio.seekRunnable, 1000);
        }
    }
}
