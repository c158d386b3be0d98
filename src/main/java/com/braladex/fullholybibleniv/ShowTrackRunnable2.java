package com.braladex.fullholybibleniv;

/** Runnable showing the info dialog with the item's own data only. */
final class ShowTrackRunnable2 implements Runnable {

	private final AudioItem item;
	final Audio85732 activity;
	ShowTrackRunnable2(Audio85732 act, AudioItem audioItem) { activity = act; item = audioItem;}

	public final void run() {
		// Dialog 3 is removed and the pending task is reset before the info dialog opens.
		activity.removeDialog(3);

		activity.resetInfoTask();

		activity.stopProgressTracking();

		activity.infoTitle = item.getTitle();
		// Only title and details come from the item; the other fields are cleared so no earlier
		// values show.
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoDetails = item.getDetails();

		activity.prepareInfoDialog();

		activity.infoDialogShown = true;

		activity.showDialog(2);
	}
}
