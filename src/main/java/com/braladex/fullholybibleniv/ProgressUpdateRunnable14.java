/*
 * Refreshes the seek bar and the time text of Audio85703 from the playback service's current
 * position. While the service reports playing, it posts progressUpdater on the seek bar again
 * after 1000 ms; once playback stops, no further post is made.
 */
package com.braladex.fullholybibleniv;

/* package private */ // class ProgressUpdateRunnable14
final class ProgressUpdateRunnable14
    implements Runnable
{
    final Audio85703 audio;

    ProgressUpdateRunnable14(final Audio85703 audio)
    {
        super();
        this.audio = audio;
    }

    /**
     * Updates the seek bar and time text, and reschedules itself while playing.
     */
    @Override
    public void run()
    {
        if (this.audio.audioService != null)
        {
            if (this.audio.seekBar != null)
            {
                final int rep = this.audio.audioService.getCurrentPosition();
                // A position of -1 is shown as 0:00 instead of being formatted, but setProgress
                // still receives the raw -1.
                if (rep != -1)
                {
                    this.audio.seekBar.setProgress(rep);
                    this.audio.setCurrentTimeText(TimeFormatter.format(rep));
                }
                else
                {
                    this.audio.seekBar.setProgress(rep);
                    this.audio.setCurrentTimeText("0:00"); //$NON-NLS-1$
                }
                if (this.audio.audioService.isPlaying())
                {
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
                }
            }
        }
    }
}
