/*
 * Removes dialog 3, clears the pending metadata task and track info item, and sets the track info
 * fields from only the item's title and description, with the other text fields empty. It then
 * shows dialog 2.
 */
package com.braladex.fullholybibleniv;

/**
 * Shows the track info dialog without extra track details.
 */
final class PreparePlaybackTask2 implements Runnable {
  final Audio85679          audio;
  final AudioItem      item;

  PreparePlaybackTask2(final Audio85679 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  public final void run() {
    audio.removeDialog(3);
    audio.trackInfoItem = null;
    audio.metadataTask = null;
    audio.trackInfoTitle = this.item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = this.item.getDescription();
    // Resetting the offset to 0 means a later scroll restore starts at the top.
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
