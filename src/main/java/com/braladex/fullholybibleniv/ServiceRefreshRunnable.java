package com.braladex.fullholybibleniv;

/**
 * Runnable that reloads and refreshes the owner of the given
 * read history task.
 */
final class ServiceRefreshRunnable implements Runnable {

	/** The read history task whose owner is refreshed */
	final ReadHistoryTask holder;

	/**
	 * Constructor that captures a reference to the read history task holder.
	 * @param holder The read history task holder
	 */
	ServiceRefreshRunnable(ReadHistoryTask holder) {
		// Only the task is kept. Its owner is looked up each time the runnable runs.
		this.holder = holder;
	}

	/**
	 * Reloads and then refreshes the owner.
	 */
	@Override
	public final void run() {
		// Reload comes before refresh so the refresh shows the reloaded data.
		holder.owner.reload();
		holder.owner.refresh();
	}
}
