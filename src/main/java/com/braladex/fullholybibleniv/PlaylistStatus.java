package com.braladex.fullholybibleniv;

/**
 * What a playlist manager last did with its playlist; stored by name in its preferences.
 */
public enum PlaylistStatus {
	/**
	 * Stored by name, so renaming a constant breaks reading older stored values.
	 */
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
