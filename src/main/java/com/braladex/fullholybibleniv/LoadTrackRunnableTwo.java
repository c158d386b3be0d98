package com.braladex.fullholybibleniv;

/**
 * Same sequence as LoadTrackRunnable, for Audio85714.
 */
final class LoadTrackRunnableTwo implements Runnable {
	LoadTrackRunnableTwo(Audio85714 context, AudioItem item, LoadedTrack info) {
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
	private final Audio85714 audio;
	private final AudioItem item;
}
