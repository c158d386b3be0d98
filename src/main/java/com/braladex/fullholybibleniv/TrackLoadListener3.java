/*
 * Forwards a loaded track and its item to the owner's showTrackInfo. On error, the returned html
 * is kept in lastHtml only for codes -3 and -1; any other code leaves lastHtml unchanged.
 */
package com.braladex.fullholybibleniv;

final class TrackLoadListener3 implements TrackListener
{
    final Audio85687 owner;
    final AudioItem item;

    TrackLoadListener3(final Audio85687 owner, final AudioItem audioItem)
    {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(final TrackInfo2 loadedTrack)
    {
        this.owner.showTrackInfo(this.item, loadedTrack);
    }

    @Override
    public final void onError(final String html, final int errCode)
    {
        switch(errCode)
        {
            case -3:
            case -1:
                this.owner.lastHtml = html;
                break;

            default:
                break;
        }
    }
}
