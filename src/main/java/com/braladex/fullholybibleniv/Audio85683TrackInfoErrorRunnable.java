/*
 * Runnable that clears the activity's pending track-info item and task, then fills the track-info
 * fields from the item's title and description alone before removing dialog 3 and opening dialog
 * 2.
 */
package com.braladex.fullholybibleniv;

/**
 * Shows the track info dialog without extra track details.
 */
final class Audio85683TrackInfoErrorRunnable implements Runnable {
  final Audio85683          audio;
  final AudioItem      item;

  Audio85683TrackInfoErrorRunnable(final Audio85683 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  public final void run() {
    audio.removeDialog(3);
    // Both pending references are cleared before the dialog opens, so no lookup stays recorded as
    // running.
    audio.gettingTrackInfoItem = null;
    audio.trackInfoTask = null;
    audio.trackInfoTitle = this.item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = this.item.getDescription();
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
