/*
 * Lets the user scrub playback. A drag on the seek bar seeks the playback service only while
 * isPlayingPlaylist is true, and updates the time text in both cases. Touch start and stop need no
 * handling.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

/* package private */ // class SeekBarListener13
final class SeekBarListener13
    implements SeekBar.OnSeekBarChangeListener
{
    final Audio85703 audio;

    SeekBarListener13(final Audio85703 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
    {
        // only react to changes made by the user dragging the bar
        if (fromUser)
        {
            if (this.audio.audioService != null)
            {
                // Outside playlist playback a drag only changes the displayed time; the service
                // position stays where it was.
                if (this.audio.isPlayingPlaylist())
                {
                    this.audio.audioService.seekTo(progress);
                }
                this.audio.setCurrentTimeText(TimeFormatter.format(progress));
            }
        }
    }

	// OnSeekBarChangeListener
	@Override
	public void onStartTrackingTouch(final SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar)
	{
	}

}
