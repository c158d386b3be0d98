/*
 * Only user drags act here. Progress that code sets, such as from the progress runnable, fails the
 * fromUser check, so it causes no seek loop.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class Audio85691SeekListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio85691 audio;

    Audio85691SeekListener(Audio85691 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        if (fromUser)
        {
            AudioService service = audio.audioService;

            if(service != null)
            {
                // The service seeks only while the activity's playlist is playing, but the time
                // text follows the thumb either way.
                if (audio.isPlayingPlaylist())
                    service.seekTo(progress);

                audio.setCurrentTimeText(TimeFormatter.format(progress));
            }
        }
    }
}
