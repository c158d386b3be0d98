package com.braladex.fullholybibleniv;

/* package private */ // class Audio85702ItemListener
final class Audio85702ItemListener
    implements TrackListener
{
    /**
     * Forwards track events for one playlist item to the activity, and records the URL on certain
     * errors.
     */
    final Audio85702 audio;
    final AudioItem  item;

    Audio85702ItemListener(final Audio85702 audio, final AudioItem item)
    {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(final TrackInfo2 track)
    {
        this.audio.updateTrackInfo(this.item, track);
    }

    @Override
    public void onError(final String url, final int errorCode)
    {
        // Only codes -3 and -1 record the URL in lastTrackHtml. Every other code is ignored.
        switch (errorCode)
        {
            case -3:
            case -1:
                this.audio.lastTrackHtml = url;
                break;
            default:
                break;
        }
    }
}
