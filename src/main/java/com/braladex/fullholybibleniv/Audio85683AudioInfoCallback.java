/*
 * Takes the tags read for an AudioItem on the Audio85683 screen: it removes dialog 3, clears the
 * pending item and task, fills the track-info fields and shows dialog 2.
 */
package com.braladex.fullholybibleniv;

/**
 * Fills in and shows the track info dialog once the track details are loaded.
 */
final class Audio85683AudioInfoCallback implements TrackInfoListener2 {
  final Audio85683          audio;
  final AudioItem      item;

  Audio85683AudioInfoCallback(final Audio85683 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo info) {
    audio.removeDialog(3);
    audio.gettingTrackInfoItem = null;
    audio.trackInfoTitle = this.item.getTitle();
    // With no info, every tag field becomes an empty string, so nothing from an earlier track is
    // shown.
    if (info != null) {
      audio.trackInfoArtist = info.getArtist();
      audio.trackInfoAlbum = info.getAlbum();
      audio.trackInfoYear = info.getYear();
    } else {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = this.item.getDescription();
  audio.trackInfoScrollY = 0;
  audio.showingTrackInfo = true;
  audio.trackInfoTask = null;
    audio.showDialog(2);
  }
}
