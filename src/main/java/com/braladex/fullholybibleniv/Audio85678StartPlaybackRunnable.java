/*
 * Holds an audio host, an item and its details; when run, it removes dialog 3, applies the details
 * to the item, resets the info scroll offset and flag, then shows dialog 2.
 */
package com.braladex.fullholybibleniv;

/**
 * Fills in and shows the track info dialog for an item with loaded details.
 */
final class Audio85678StartPlaybackRunnable implements Runnable {
  final Audio85678         audio;
  final AudioItem     item;
  final TrackInfo2 info;

  Audio85678StartPlaybackRunnable(final Audio85678 audio,
                        final AudioItem item,
                        final TrackInfo2 info) {
    this.audio = audio;
    this.item = item;
    this.info = info;
  }

  /**
   * The details are applied first, then the dialog is shown.
   */
  public final void run() {
    this.audio.removeDialog(3);
    this.audio.setTrackInfo(this.item, this.info);
    // Reset so newly applied details are shown from the top.
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
