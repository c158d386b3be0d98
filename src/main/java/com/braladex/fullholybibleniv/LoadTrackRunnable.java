package com.braladex.fullholybibleniv;

/**
 * Posted back with loaded track info: swaps dialog 3 for dialog 2 and then starts the track load
 * task for the item.
 */
final class LoadTrackRunnable implements Runnable {
	LoadTrackRunnable(Audio85713 context, AudioItem item, LoadedTrack info) {
		audio = context;
		this.item = item;
		this.info = info;
	}

	public final void run() {
	audio.removeDialog(3);
	audio.onTrackInfoReceived(item, info);
	audio.onShowTrackInfo();
	audio.showingTrackInfo = true;
	audio.showDialog(2);
	audio.onLoadTrackTask(item.getId());
	}

	private final LoadedTrack info;
	private final Audio85713 audio;
	private final AudioItem item;
}
