/*
 * Passes the outcome of loading one AudioItem's track to Audio85703. A loaded TrackInfo2 goes to
 * updateTrackInfo together with the item this listener was built for, and an error may record its
 * URL.
 */
package com.braladex.fullholybibleniv;

/* package private */ // class Audio85703ItemListener
final class Audio85703ItemListener
    implements TrackListener
{
    final Audio85703 audio;
    final AudioItem  item;

    Audio85703ItemListener(final Audio85703 audio, final AudioItem item)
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
        // Only error codes -3 and -1 set lastTrackHtml. All other codes are dropped.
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
