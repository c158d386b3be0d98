package com.braladex.fullholybibleniv;

final class Audio85690TrackCallback implements TrackListener
{
    final Audio85690 audio;
    final AudioItem item;

    Audio85690TrackCallback(Audio85690 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void applyTrackInfo(TrackInfo2 trackInfo)
    {
        Audio85690.showTrackInfoNow(audio, item, trackInfo);
    }

    @Override
    public void onLoadError(String url, int error)
    {
        // The message is built but not used by the shown code.
        String msg = "onError: " + error + " for: " + url;
        switch (error)
        {
        // Errors -3 and -1 both record the URL as the last bad page; other codes change nothing.
        case -3:
        case -1:
            audio.lastBadHtml = url;
            break;
        default:
            break;
        }
    }
}
