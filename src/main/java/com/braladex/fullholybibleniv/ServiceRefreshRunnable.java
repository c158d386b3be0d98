package com.braladex.fullholybibleniv;

/**
 * Runnable that trims and re-ranks the owner of the given
 * read history task once its records are read.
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
	 * Trims and then re-ranks the owner.
	 */
	@Override
	public final void run() {
		// Trimming comes before ranking so the ranking counts only the kept records.
		synchronized (holder.owner.dataLock) {
			holder.owner.trimHistory();
		}
		holder.owner.sortActivities();
	}
}
