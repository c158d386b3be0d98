/*
 * Copies the service's playback position to the owner's seek bar and time label, then posts the
 * owner's seekUpdater again after 1000 ms while playback continues.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdateTask3 implements Runnable
{
    final Audio85687 owner;

    ProgressUpdateTask3(final Audio85687 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        if(this.owner.audioService != null)
        {
            if(this.owner.seekBar != null)
            {
                final int currentPosition = this.owner.audioService.getCurrentPosition();

                // A position of -1 is still passed to the seek bar, but the label shows "0:00"
                // instead of a formatted -1.
                if(currentPosition != -1)
                {
                    this.owner.seekBar.setProgress(currentPosition);
                    this.owner.setCurrentTimeText(TimeFormatter.format(currentPosition));
                }
                else
                {
                    this.owner.seekBar.setProgress(currentPosition);
                    this.owner.setCurrentTimeText("0:00");
                }

                // Once playback stops running, nothing is posted again, so the updates stop until
                // something posts the runnable anew.
                if(this.owner.audioService.isPlaying())
                {
                    this.owner.seekBar.postDelayed(this.owner.seekUpdater, 1000);
                }
            }
        }
    }
}
