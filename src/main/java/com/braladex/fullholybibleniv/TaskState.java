package com.braladex.fullholybibleniv;

/**
 * The state of a PlaylistStorage load or save, or of a PlaylistExpander build.
 */
public enum TaskState {
	/**
	 * Constants compare by this declaration order, so reordering them changes compareTo results.
	 */
	PENDING,
	RUNNING,
	FINISHED,
	FAILED,
	CANCELLED
}
