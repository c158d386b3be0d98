package com.braladex.fullholybibleniv;

/**
 * Receives the loaded track details, or the error, for an item.
 */
final class PlaylistErrorListener implements TrackListener {
  /**
   * Passes the loaded details on and keeps the url for some errors.
   */
  final Audio85679         audio;
  final AudioItem     item;

  PlaylistErrorListener(final Audio85679 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackLoaded(final TrackInfo2 info) {
    this.audio.showTrackInfo(this.item, info);
  }

  @Override
  public final void onError(final String url, final int errorCode) {
    // handle specific errors
    switch (errorCode) {
    // Only codes -3 and -1 store the url; all other codes are ignored.
    case -3:
    case -1:
      audio.lastMetadataHtml = url;
      break;
    default :

      break;
    }
  }
}
